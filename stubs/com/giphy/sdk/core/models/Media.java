// Stand-in for the Giphy core SDK (com.giphy.sdk:core, not served by any registry; see
// GPHApiClient for what the replacement does).
package com.giphy.sdk.core.models;

/** One GIF or sticker. */
public class Media {
    private final String id;
    private final String title;

    public Media(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
