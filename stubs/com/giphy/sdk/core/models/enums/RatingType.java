// Stand-in for the Giphy core SDK (com.giphy.sdk:core, not served by any registry; see
// GPHApiClient for what the replacement does).
package com.giphy.sdk.core.models.enums;

/** Content ratings, mildest first. */
public enum RatingType {
    y, g, pg, pg13, r
}
