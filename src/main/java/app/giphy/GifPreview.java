/*
 * Holds a category name and its preview gif id; getPreviewUrl joins the media base, that id and a
 * fixed small rendition path.
 */
package app.giphy;

public class GifPreview {
    private String gifId;
    private String name;

    public GifPreview(String name, String gifId) {
        this.name = name;
        this.gifId = gifId;
    }

    public String getPreviewUrl() {
        // Served where GiphyGif's files are (the system property "giphy.media.url").
        return System.getProperty("giphy.media.url", "https://i.giphy.com/media/") + this.gifId + "/100w.gif";
    }

    public String getName() {
        return this.name;
    }
}
