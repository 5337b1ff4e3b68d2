/*
 * Holds preview data for a web link (URL, image and favicon addresses, image size, page title,
 * description, domain, site name, media type and two image-shape flags) and carries it between
 * Android components as a Parcelable. Fields start as empty strings, -1 sizes and false flags, so
 * unset values begin non-null. An instance can be seeded from a TileModel, filled through setters,
 * or rebuilt from a Parcel through CREATOR, which calls the protected Parcel constructor.
 */
package com.prirara.chat.sms.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaData implements Parcelable {

    // Raw data about the url
    private String url = "";
    private String imageUrl = "";
    private String faviconUrl = "";
    /**
     * -1 marks an image size that setImageSize has not supplied.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    // Web page's meta data
    private String title = "";
    private String domain = "";
    private String description = "";
    private String sitename = "";
    private String mediatype = "";

    // Other data
    private boolean isImageLogo;
    private boolean isImageRectangle;

    /**
     * Copies only the title and description from the tile. The URL, image data and other strings
     * keep their empty or -1 initial values until set. A null tile throws NullPointerException.
     */
    public MetaData(TileModel tile) {
        this.title = tile.getTitle();
        this.description = tile.getDescription();
    }

    public String getDescription() {
        return description;
    }

    public String getDomain() {
        return domain;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public boolean getIsImageLogo() {
        return isImageLogo;
    }

    public boolean getIsImageRectangle() {
        return isImageRectangle;
    }

    public String getMediatype() {
        return mediatype;
    }

    public String getSitename() {
        return sitename;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    /**
     * Sets width and height in one call; passing -1 restores the unset marker.
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsImageLogo(boolean isLogo) {
        this.isImageLogo = isLogo;
    }

    public void setIsImageRectangle(boolean isRectangle) {
        this.isImageRectangle = isRectangle;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.url);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.title);
        parcel.writeString(this.domain);
        parcel.writeString(this.description);
        parcel.writeString(this.sitename);
        parcel.writeString(this.mediatype);
        parcel.writeString(this.faviconUrl);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them. The field initializers still run
     * first, so the image size comes back as -1 and both image flags as false.
     */
    protected MetaData(Parcel in) {
        this.url = in.readString();
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.domain = in.readString();
        this.description = in.readString();
        this.sitename = in.readString();
        this.mediatype = in.readString();
        this.faviconUrl = in.readString();
    }

    /**
     * Used by Android to rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        public MetaData createFromParcel(Parcel source) {
            return new MetaData(source);
        }

        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };
}
