/*
 * Each array holds one attribute, so a styled-attributes lookup made with it returns that
 * attribute's value at index 0.
 */
package app.analytics;

import com.prirara.chat.sms.R;

/**
 * Single-attribute arrays used when resolving themed attributes.
 */
public abstract class ResourceIds {

    public static final int[] styleAttrs;

    public static final int[] colorAttrs;

    static {

        styleAttrs = new int[]{R.attr.onscreenKeyBackground};

        colorAttrs = new int[]{R.attr.onscreenKeyColor};
    }
}
