/*
 * Shows FolderItem search hits in a list. Each holder hides the row's extra controls once when it
 * is created, binding fills in the title and a Glide thumbnail from the item's path, and taps go
 * back through the listener by adapter position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import listeners.ItemActionListener;
import media.tool.saxvideoplayer.R;
import models.FolderItem;

/**
 * The videos matching a search on the main screen, in the video list row: thumbnail and title.
 * A tap on the row reports onItemClick with the row's card view (cv_row_videoList).
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultHolder> {

    /**
     * Held by reference, not copied. A null list shows zero rows.
     */
    private ArrayList<FolderItem> results;
    private Context context;
    private ItemActionListener listener;

    public SearchResultAdapter(ArrayList<FolderItem> results, Context context) {
        this.results = results;
        this.context = context;
    }

    /**
     * The click handler reads this field at tap time, so the listener can be set or replaced at
     * any point, and a null listener just drops taps.
     */
    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hdmxplayerrow_video_list, parent, false);
        return new ResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        FolderItem item = results.get(position);
        holder.nameText.setText(item.getTitle());
        // Glide loads the thumbnail from the file path off the main thread and puts it into the
        // recycled ImageView.
        Glide.with(context).load(item.getPath()).into(holder.thumbnail);
    }

    class ResultHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView thumbnail;
        TextView nameText;

        ResultHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_row_videoList);
            thumbnail = itemView.findViewById(R.id.img_row_thumb_videoList);
            nameText = itemView.findViewById(R.id.tv_row_name_videoList);
            // The row has no menu, check box or duration here.
            itemView.findViewById(R.id.img_row_more_videoList).setVisibility(View.GONE);
            itemView.findViewById(R.id.cb_row_videoList).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_row_duration_videoList).setVisibility(View.GONE);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is NO_POSITION while the row is being removed or the data is changing,
                    // so the guard keeps a stale tap from reaching the listener as -1.
                    int pos = getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, pos);
                    }
                }
            });
        }
    }
}
