package adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import listeners.ItemActionListener;
import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.activity.HDMXPlayerMainActivity;
import media.tool.saxvideoplayer.activity.HDMXPlayerPrivateList;
import media.tool.saxvideoplayer.activity.HDMXPlayerVideoList;
import models.AdItem;
import models.VideoItem;

/**
 * The videos of the video list and of the private list. Each row's layout follows its item's type:
 * 1 list row, 4 grid cell, 2 header (shows a custom ad when there is one), 3 separator. The list
 * is the activity's own, so the activity's changes show after it notifies.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These numbers are both view types and VideoItem row types. getItemViewType passes an item's
     * type straight through.
     */
    private static final int TYPE_LIST = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_SEPARATOR = 3;
    private static final int TYPE_GRID = 4;

    private ArrayList<VideoItem> videoList;
    private Activity activity;
    /**
     * Only used for items that carry no row type of their own.
     */
    private boolean listMode;
    private ArrayList<AdItem> adList;
    private ItemActionListener listener;
    /**
     * Items whose check box is ticked, kept only while the activity is in selection mode.
     */
    private ArrayList<VideoItem> checkedItems = new ArrayList<>();

    /**
     * @param listMode true for list rows, false for grid cells
     * @param adList   custom ads for the header row; may be null
     */
    public VideoListAdapter(ArrayList<VideoItem> videoList, Activity activity, boolean listMode, ArrayList<AdItem> adList) {
        this.videoList = videoList;
        this.activity = activity;
        this.listMode = listMode;
        this.adList = adList;
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the given items from the list and redraws it.
     */
    public void updateItems(ArrayList<VideoItem> removed) {
        // Edits the activity's own list in place; videoList must not be null here. Matching uses
        // VideoItem.equals.
        videoList.removeAll(removed);
        checkedItems.removeAll(removed);
        // The removed items may sit anywhere, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Switches between list and grid; returns true when the adapter is now in list mode.
     */
    public boolean toggleLayout() {
        // This only changes rows whose item has no type of its own. It doesn't notify, so the
        // caller must redraw the list.
        listMode = !listMode;
        return listMode;
    }

    @Override
    public int getItemViewType(int position) {
        // An item typed 1 to 4 keeps that layout. Any other value, such as 0, follows listMode.
        int type = videoList.get(position).getType();
        if (type == TYPE_LIST || type == TYPE_HEADER || type == TYPE_SEPARATOR || type == TYPE_GRID) {
            return type;
        }
        return listMode ? TYPE_LIST : TYPE_GRID;
    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.hdmxplayerrow_header, parent, false));
            case TYPE_SEPARATOR:
                return new SeparatorHolder(inflater.inflate(R.layout.hdmxplayerrow_separator, parent, false));
            case TYPE_GRID:
                return new VideoHolder(inflater.inflate(R.layout.hdmxplayerrow_video_grid, parent, false));
            default:
                // Covers TYPE_LIST and any view type not listed above.
                return new VideoHolder(inflater.inflate(R.layout.hdmxplayerrow_video_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Separator rows have nothing to bind.
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof VideoHolder) {
            bindVideo((VideoHolder) holder, videoList.get(position));
        }
    }

    private void bindVideo(VideoHolder holder, VideoItem item) {
        // The name falls back to the path, and only the last segment is shown. For example,
        // "/storage/emulated/0/Movies/a.mp4" shows "a.mp4".
        String name = item.getName() != null ? item.getName() : item.getPath();
        holder.nameText.setText(name == null ? "" : new File(name).getName());
        // The first bind of an item without a duration opens the file on the binding thread. Later
        // binds use the stored value.
        holder.durationText.setText(formatDuration(readDuration(item)));
        if (item.getPath() != null) {
            Glide.with(activity).load(item.getPath()).into(holder.thumbnail);
        }
        if (isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(checkedItems.contains(item));
        } else {
            // The first bind outside selection mode drops every tick, so the next selection starts
            // with none ticked.
            checkedItems.clear();
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * The first custom ad, if any: image, name, and a tap opens its link. Without ads the row
     * is hidden.
     */
    private void bindHeader(HeaderHolder holder) {
        if (adList == null || adList.isEmpty()) {
            // A hidden header still takes its position in the list.
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        final AdItem ad = adList.get(0);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.nameText.setText(ad.getName());
        Glide.with(activity).load(ad.getImage()).into(holder.image);
        // The listener is set again on every bind, so it always opens the ad currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The item's duration; when unknown it is read once from the file and kept in the item.
     */
    private long readDuration(VideoItem item) {
        // A duration of 0 or less counts as unknown. A file whose duration can't be read is
        // retried on every bind.
        if (item.getDuration() > 0 || item.getPath() == null) {
            return item.getDuration();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path or an unparsable duration throws a RuntimeException. It is caught, and
            // the item keeps its old duration.
            retriever.setDataSource(item.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                item.setDuration(Long.parseLong(value));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release is wrapped so that a failure there can't escape the bind.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item.getDuration();
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    private String formatDuration(long millis) {
        // For example, 3,725,000 ms is 3725 s, which gives "1:02:05". 65,000 ms gives "01:05".
        // Locale.US keeps the digits ASCII.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Reads the public selection flag of the screen that shows the list.
     */
    private boolean isSelectionMode() {
        // Each screen names its flag differently. Any other activity never shows check boxes.
        if (activity instanceof HDMXPlayerVideoList) {
            return ((HDMXPlayerVideoList) activity).inSelectionMode;
        } else if (activity instanceof HDMXPlayerPrivateList) {
            return ((HDMXPlayerPrivateList) activity).actionMode;
        } else if (activity instanceof HDMXPlayerMainActivity) {
            return ((HDMXPlayerMainActivity) activity).selectionMode;
        }
        return false;
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CardView cardView;
        ImageView moreButton;
        CheckBox checkBox;
        ImageView thumbnail;
        TextView nameText;
        TextView durationText;

        VideoHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_row_videoList);
            moreButton = itemView.findViewById(R.id.img_row_more_videoList);
            checkBox = itemView.findViewById(R.id.cb_row_videoList);
            thumbnail = itemView.findViewById(R.id.img_row_thumb_videoList);
            nameText = itemView.findViewById(R.id.tv_row_name_videoList);
            durationText = itemView.findViewById(R.id.tv_row_duration_videoList);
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
                // pos indexes videoList directly. Only video rows have a check box, so this item
                // is a video.
                VideoItem item = videoList.get(pos);
                if (checkBox.isChecked()) {
                    checkedItems.add(item);
                } else {
                    checkedItems.remove(item);
                }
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
            // Consumes the long press even without a listener, so no click follows it.
            return true;
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView nameText;

        HeaderHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_row_header);
            nameText = itemView.findViewById(R.id.tv_row_header);
        }
    }

    class SeparatorHolder extends RecyclerView.ViewHolder {

        SeparatorHolder(View itemView) {
            super(itemView);
        }
    }
}
