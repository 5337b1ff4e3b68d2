// Stand-in for the Giphy core SDK (com.giphy.sdk:core, not served by any registry; see
// GPHApiClient for what the replacement does).
package com.giphy.sdk.core.models;

/** A GIF category and the GIF that stands for it. */
public class Category {
    private final String name;
    private final Media gif;

    public Category(String name, Media gif) {
        this.name = name;
        this.gif = gif;
    }

    public String getName() {
        return name;
    }

    public Media getGif() {
        return gif;
    }
}
