/*
 * Holds a current set of movie lists grouped by country, along with a plain list of future titles.
 */
package com.prirara.chat.sms.common.messagesfilterer;

import java.util.List;

public class Movies {

    private MoviesByCountry current;
    private List<String> future;

    /**
     * Both objects are kept by reference, so the caller's later changes show through the getters.
     */
    public Movies(MoviesByCountry current, List<String> future) {
        this.current = current;
        this.future = future;
    }

    public MoviesByCountry getCurrent() {
        return current;
    }

    public List<String> getFuture() {
        return future;
    }
}
