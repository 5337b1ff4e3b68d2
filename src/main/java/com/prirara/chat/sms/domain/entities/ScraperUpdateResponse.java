package com.prirara.chat.sms.domain.entities;

import com.google.gson.j_2;

import serialization.JsonField;

/**
 * Both versions arrive as strings. scraper_file is read as text, while queries_file stays a raw
 * j_2.
 */
public class ScraperUpdateResponse {

    @JsonField("current_version_scraper")
    private String mScraperVersion;
    @JsonField("current_version_queries")
    private String mQueriesVersion;
    @JsonField("scraper_file")
    private String mScraper;
    @JsonField("queries_file")
    private j_2 mQueries;

    public j_2 getQueries() {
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
