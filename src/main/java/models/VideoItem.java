package models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video, as a list row, a locked-video record kept in the preferences (through Gson) or a row
 * of the playback history. Several screens name the same field differently, so some fields have
 * more than one pair of accessors: path is also the url and the file path, title is also the name,
 * and type is also the view type and the status (1 list row, 4 grid cell, 2 header, 3 separator).
 */
public class VideoItem implements Parcelable {

    /**
     * Gson stores these fields under their field names, so renaming one loses the value in records
     * already saved.
     */
    private int id;
    /**
     * Parcelled along with the rest even though the shown code has no getter for it.
     */
    private String idText;
    private String path;
    private String title;
    private String folder;
    /**
     * One field sits behind the type, view type and status accessors, so setting any of them
     * changes all three.
     */
    private int type;
    private long position;
    /**
     * Shared by setPlayedPercent and setPercent.
     */
    private int percent;
    private long duration;
    private long size;
    private long fileCount;

    /**
     * Left at defaults, id is 0, which reads as "no history row", and path is null.
     */
    public VideoItem() {
    }

    /**
     * Reads eleven values in the order writeToParcel writes them. Parcel reads by position and
     * width, so an int read where a long was written shifts every later field.
     */
    protected VideoItem(Parcel in) {
        id = in.readInt();
        idText = in.readString();
        path = in.readString();
        title = in.readString();
        folder = in.readString();
        type = in.readInt();
        position = in.readLong();
        percent = in.readInt();
        duration = in.readLong();
        size = in.readLong();
        fileCount = in.readLong();
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order and these int/long widths exactly as in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(idText);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(folder);
        dest.writeInt(type);
        dest.writeLong(position);
        dest.writeInt(percent);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeLong(fileCount);
    }

    /**
     * The history row id; 0 means the video has no history row.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdText(String idText) {
        this.idText = idText;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The same field as the path.
     */
    public String getUrl() {
        return path;
    }

    public void setUrl(String url) {
        this.path = url;
    }

    /**
     * The same field as the path.
     */
    public String getFilePath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The same field as the title.
     */
    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * 1 list row, 4 grid cell, 2 header, 3 separator.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The same field as the type.
     */
    public int getViewType() {
        return type;
    }

    public void setViewType(int viewType) {
        this.type = viewType;
    }

    /**
     * The same field as the type.
     */
    public int getStatus() {
        return type;
    }

    public void setStatus(int status) {
        this.type = status;
    }

    /**
     * The saved playback position in milliseconds.
     */
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getPlayedPercent() {
        return percent;
    }

    public void setPlayedPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The same field as the played percent.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The length of the video in milliseconds, 0 when unknown.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The duration as plain decimal text; lockFiles parses it back with Long.parseLong.
     */
    public String getFormattedDuration() {
        // No time formatting is done: a duration of 65000 gives "65000". This is what lets
        // Long.parseLong read it back.
        return String.valueOf(duration);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }
}
