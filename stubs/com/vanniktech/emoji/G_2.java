package com.vanniktech.emoji;

/**
 * Stand-in for the search callback of the app's modified emoji library (not served): the emoji
 * panel hands each search query to it, with the callback that receives the outcome.
 */
public interface G_2 {
    void a(String query, H_2 result);
}
