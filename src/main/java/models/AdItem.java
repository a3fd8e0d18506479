/*
 * Holds one ad's name, link and image strings as a Parcelable so it can travel in intent extras.
 * The parcel constructor reads the three strings back in the order writeToParcel writes them, and
 * CREATOR is what the platform calls to rebuild items from a parcel.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One custom ad (name, link, image url), handed from screen to screen in intent extras.
 */
public class AdItem implements Parcelable {

    private String name;
    private String link;
    private String image;

    public AdItem() {
    }

    /**
     * The read order must match writeToParcel exactly (name, link, image); reordering either side
     * silently swaps fields on the receiving end.
     */
    protected AdItem(Parcel in) {
        name = in.readString();
        link = in.readString();
        image = in.readString();
    }

    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel in) {
            return new AdItem(in);
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(image);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
