package app.giphy;

import java.util.ArrayList;
import java.util.Iterator;

public class GiphyGif {
    private String gifId;
    private String overrideUrl = null;

    public GiphyGif(String gifId) {
        this.gifId = gifId;
    }

    /**
     * A null or empty list gives an empty list, never null. Every element must be a String or the
     * cast throws.
     */
    public static ArrayList fromIds(ArrayList ids) {
        ArrayList result = new ArrayList();
        if (ids != null && ids.size() > 0) {
            Iterator it = ids.iterator();
            while (it.hasNext()) {
                result.add(new GiphyGif((String) it.next()));
            }
        }
        return result;
    }

    /**
     * Once set, the override URL replaces the 200w_d URL built from the id.
     */
    public String getUrl() {
        String str = this.overrideUrl;
        if (str != null) {
            return str;
        }
        // The system property "giphy.media.url" points the GIF files at another server (a run or a
        // test on this machine).
        return System.getProperty("giphy.media.url", "https://i.giphy.com/media/") + this.gifId + "/200w_d.gif";
    }

    public void setOverrideUrl(String url) {
        this.overrideUrl = url;
    }
}
