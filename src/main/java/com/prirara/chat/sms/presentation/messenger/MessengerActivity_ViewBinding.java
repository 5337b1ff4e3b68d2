/*
 * Extends the messenger binding with one field: after super binds every base messenger view, it
 * looks up the ad container in source.
 */
package com.prirara.chat.sms.presentation.messenger;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.RelativeLayout;

import binding.ViewFinder;

public class MessengerActivity_ViewBinding extends MessengerActivityBase_ViewBinding {
    private MessengerActivity target;

    public MessengerActivity_ViewBinding(MessengerActivity target, View source) {
        super(target, source);
        this.target = target;
        // The id ad_ui_container differs from the field name mAdContainer.
        target.mAdContainer = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.ad_ui_container, "field 'mAdContainer'", RelativeLayout.class);
    }
}
