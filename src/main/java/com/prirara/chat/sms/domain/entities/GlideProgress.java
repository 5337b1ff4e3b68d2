/*
 * An immutable pair of a URL and its load progress as a double, set in the constructor.
 */
package com.prirara.chat.sms.domain.entities;

public class GlideProgress {
    private String url;
    private double progress;

    public GlideProgress(String url, double progress) {
        this.url = url;
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }
}
