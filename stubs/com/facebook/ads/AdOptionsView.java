/*
 * Stand-in for Meta Audience Network's AdOptionsView (an ad service that is not rebuilt; see
 * AudienceNetworkAds): the AdChoices row of an ad, a horizontal LinearLayout.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
