package com.prirara.chat.sms.domain.entities;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * Both versions arrive as strings. scraper_file is read as text, while queries_file stays a raw
 * JsonObject.
 */
public class ScraperUpdateResponse {

    @SerializedName("current_version_scraper")
    private String mScraperVersion;
    @SerializedName("current_version_queries")
    private String mQueriesVersion;
    @SerializedName("scraper_file")
    private String mScraper;
    @SerializedName("queries_file")
    private JsonObject mQueries;

    public JsonObject getQueries() {
        return mQueries;
    }

    public String getQueriesVersion() {
        return mQueriesVersion;
    }

    public String getScraper() {
        return mScraper;
    }

    public String getScraperVersion() {
        return mScraperVersion;
    }
}
