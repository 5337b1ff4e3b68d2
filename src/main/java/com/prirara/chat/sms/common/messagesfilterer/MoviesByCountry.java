/*
 * Holds three string lists, one per country code fr, us and uk, each stored by reference.
 */
package com.prirara.chat.sms.common.messagesfilterer;

import java.util.List;

public class MoviesByCountry {

    private List<String> fr;
    private List<String> us;
    private List<String> uk;

    /**
     * The arguments come in the order fr, us, uk; the getters are declared in a different order.
     */
    public MoviesByCountry(List<String> fr, List<String> us, List<String> uk) {
        this.fr = fr;
        this.us = us;
        this.uk = uk;
    }

    public List<String> getFr() {
        return fr;
    }

    public List<String> getUk() {
        return uk;
    }

    public List<String> getUs() {
        return us;
    }
}
