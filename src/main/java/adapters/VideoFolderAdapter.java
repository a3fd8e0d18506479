package adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import listeners.ItemActionListener;
import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.activity.HDMXPlayerMainActivity;

/**
 * The folders of the main screen, as list rows ("l") or grid cells ("g"). One row per folder name
 * and nothing else, because the activity indexes its folder lists by adapter position. The name
 * and count lists are the activity's own, which it clears and refills before notifying.
 */
public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.FolderHolder> {

    private static final int TYPE_LIST = 1;
    private static final int TYPE_GRID = 4;

    private ArrayList<String> folderNames;
    private ArrayList<String> folderCounts;
    private Context context;
    private String mode;
    private ItemActionListener listener;
    /**
     * Check-box state by position, kept only while the activity is in selection mode.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public VideoFolderAdapter(ArrayList<String> folderNames, ArrayList<String> folderCounts, Context context, String mode) {
        this.folderNames = folderNames;
        this.folderCounts = folderCounts;
        this.context = context;
        this.mode = mode;
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called after deletes. The adapter knows folders only by position, so an empty selection
     * clears every check box and any other selection keeps them as they are.
     */
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        // A null selection is treated like an empty one.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            checkedPositions.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any mode other than "g", including null, gives list rows. The mode is fixed at
        // construction, so every row has the same type.
        return "g".equals(mode) ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        return folderNames == null ? 0 : folderNames.size();
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GRID ? R.layout.hdmxplayerrow_folder_grid : R.layout.hdmxplayerrow_folder_list;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        holder.nameText.setText(folderNames.get(position));
        // The count list may be shorter than the name list. A missing count shows as " videos";
        // "1" gives "1 video" and "3" gives "3 videos".
        String count = position < folderCounts.size() ? folderCounts.get(position) : "";
        holder.countText.setText("1".equals(count) ? count + " video" : count + " videos");
        if (isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Positions never ticked read as false.
            holder.checkBox.setChecked(checkedPositions.get(position));
        } else {
            // The first bind outside selection mode drops every tick, so the next selection starts
            // with none ticked.
            checkedPositions.clear();
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    private boolean isSelectionMode() {
        // Only the main activity has a flag read here. Any other context never shows check boxes.
        return context instanceof HDMXPlayerMainActivity && ((HDMXPlayerMainActivity) context).selectionMode;
    }

    class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CardView cardView;
        ImageView moreButton;
        CheckBox checkBox;
        TextView nameText;
        TextView countText;

        FolderHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_roe_main);
            moreButton = itemView.findViewById(R.id.img_row_more);
            checkBox = itemView.findViewById(R.id.cb_row_main);
            nameText = itemView.findViewById(R.id.tv_row_name_main);
            countText = itemView.findViewById(R.id.tv_row_count_main);
            // Only the card takes a long press; the more button and check box take plain taps.
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        /**
         * The card and the more button report a click with their own view; the check box keeps its
         * state and reports itself through onItemChecked.
         */
        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (v == checkBox) {
                // A check box's click listener runs after it has toggled itself, so isChecked is
                // already the new state.
                checkedPositions.put(pos, checkBox.isChecked());
                if (listener != null) {
                    listener.onItemChecked(checkBox, pos);
                }
            } else if (listener != null) {
                listener.onItemClick(v, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemLongClick(v, pos);
            }
            // Consumes the long press even without a listener, so a long press never also fires a
            // click.
            return true;
        }
    }
}
