/*
 * Holds process-wide, mutable ad settings as public static fields: which networks and provider to
 * use, timing and count limits, on/off flags, and string keys that name ad sources, categories and
 * groups. No field is final, so any caller can reassign a value and every later reader in the
 * process sees the change. providerFromName and providerName translate between the two names in
 * adNetworks and the ADMOB and ADX constants, and return null for anything else.
 */
package com.prirara.chat.sms.presentation.messenger;

import android.location.Location;

import java.util.ArrayList;

public abstract class AdConfig {
    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass; its two starting
     * entries are exactly the names providerFromName recognises.
     */
    public static ArrayList<String> adNetworks = new ArrayList<String>() {
        {
            add("admob");
            add("googleadx");
        }
    };
    /**
     * ALL, NONE and CUSTOM_ADS have no name mapping in providerFromName or providerName.
     */
    public static AdProvider adProvider = AdProvider.ALL;
    public static long loadTimeout = 15000L;
    public static long requestTimeout = 15000L;
    public static long cacheDuration = 300000L;
    public static long bannerTimeout = 6500L;
    public static long refreshInterval = 300000L;
    public static long debounceMillis = 250L;
    public static long splashDelay = 4000L;
    public static float ratioThreshold = 0.8F;
    public static long retryDelay = 500L;
    public static long pollDelay = 500L;
    public static long maxRetries = 1L;
    public static long cacheLifetime = 604800L;
    public static long reminderInterval = 10800L;
    public static long sessionTimeout = 300000L;
    public static long maxAdCount = 10L;
    public static boolean adsEnabled = false;
    public static boolean testMode = false;
    /**
     * Starts as an empty array rather than null, so code looping over it does nothing until it is
     * reassigned.
     */
    public static String[] blockedSources = new String[0];
    /**
     * Both of these stay null until some caller sets them, so readers must handle null.
     */
    public static String currentSource = null;
    public static Location lastLocation = null;
    public static String AMAZON_KEY = "amazon";
    public static String sephoraAdKey = "sephora";
    public static String hotelAdKey = "hotel";
    public static String mapAdKey = "google_maps";
    public static String mapAdAlias = "googlemaps";
    public static String hotelCategoryKey = "hotel";
    public static String rentAdKey = "rent";
    public static String flightAdKey = "flight";
    public static String webGamesAdKey = "video_games";
    public static String ecommerceAdKey = "ecommerce";
    public static String movieTicketsAdKey = "movie_tickets";
    public static String trailerAdKey = "trailer";
    public static String reviewAdKey = "movie_review";
    public static String taleTreeKey = "tale_tree";
    public static String travelGroupKey = "travel";
    public static String practiceActivityAdKey = "practice_activity";
    public static String buyGroupKey = "buy";
    public static String watchMovieGroupKey = "watch_movie";
    /**
     * These are literal copies of the values of AMAZON_KEY, sephoraAdKey, hotelAdKey, mapAdKey and
     * mapAdAlias; reassigning one of those fields does not change this array.
     */
    public static String[] shoppingSources = new String[]{"amazon", "sephora", "hotel", "google_maps", "googlemaps"};
    /**
     * Built from literals too, so it does not follow later changes to the key fields above.
     */
    public static String[] linkSources = new String[]{"amazon", "sephora", "hotel", "priceline_hotel", "priceline_rentalcars", "flightTickets", "url", "tale_tree"};
    /**
     * This array and categoryLabels are parallel, with 9 entries each. Add, remove or
     * reorder entries in both together.
     */
    public static String[] categoryNames = new String[]{"hotel", "rent", "flight", "video_games", "ecommerce", "movie_tickets", "trailer", "movie_review", "tale_tree"};
    // Group of each entry in categoryNames, by index
    public static String[] categoryLabels = new String[]{"travel", "travel", "travel", "practice_activity", "buy", "watch_movie", "watch_movie", "watch_movie", "practice_activity"};
    public static boolean featureFlag = false;

    public enum AdProvider {
        NONE,
        ADMOB,
        ADX,
        CUSTOM_ADS,
        ALL
    }

    /**
     * A switch on a String calls hashCode first, so a null str throws NullPointerException instead
     * of returning null. Matching is exact and case-sensitive: "AdMob" returns null.
     */
    public static AdProvider providerFromName(String str) {
        switch (str) {
            case "admob":
                return AdProvider.ADMOB;
            case "googleadx":
                return AdProvider.ADX;
            default:
                return null;
        }
    }

    /**
     * Reverse of providerFromName for ADMOB and ADX. A null argument fails both comparisons and
     * returns null without throwing.
     */
    public static String providerName(AdProvider adProvider) {
        if (adProvider == AdProvider.ADMOB) {
            return "admob";
        }
        if (adProvider == AdProvider.ADX) {
            return "googleadx";
        }
        return null;
    }
}
