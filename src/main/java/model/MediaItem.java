package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video of the device's media store, as the gallery lists it and hands it back to
 * the composer under "MEDIA". Checked and selected are the same pick; selectable is cleared while
 * the selection limit is reached.
 */
public class MediaItem implements Parcelable {

    private final int id;
    private final String path;
    private final String uri;
    private final int bucketId;
    private final long dateTaken;
    private final int mediaType;
    private final long duration;
    private boolean selected;
    private boolean selectable = true;

    /**
     * @param dateTaken seconds since the epoch
     * @param mediaType 1 for an image, 3 for a video (the media store's values)
     * @param duration  milliseconds, 0 for an image
     */
    public MediaItem(int id, String path, String uri, int bucketId, long dateTaken, int mediaType, long duration) {
        this.id = id;
        this.path = path;
        this.uri = uri;
        this.bucketId = bucketId;
        this.dateTaken = dateTaken;
        this.mediaType = mediaType;
        this.duration = duration;
    }

    protected MediaItem(Parcel in) {
        id = in.readInt();
        path = in.readString();
        uri = in.readString();
        bucketId = in.readInt();
        dateTaken = in.readLong();
        mediaType = in.readInt();
        duration = in.readLong();
        selected = in.readByte() != 0;
        selectable = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public int getBucketId() {
        return bucketId;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeInt(bucketId);
        dest.writeLong(dateTaken);
        dest.writeInt(mediaType);
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (selectable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
