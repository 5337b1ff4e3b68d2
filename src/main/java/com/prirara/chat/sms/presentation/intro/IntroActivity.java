/*
 * Sends privacy-policy and terms-of-service view links to the in-app browser screen instead of an
 * outside app, and passes every other intent through unchanged.
 */
package com.prirara.chat.sms.presentation.intro;

import com.prirara.chat.sms.R;
import android.content.Intent;
import android.net.Uri;

import com.prirara.chat.sms.presentation.browser.BrowserActivity;

public class IntroActivity extends IntroActivityBase {

    @Override
    public void startActivity(Intent intent) {
        // Only an exact string match with either URL resource is redirected, and the new explicit
        // intent keeps nothing but the Uri.
        if (intent.getData() != null &&
                Intent.ACTION_VIEW.equals(intent.getAction()) &&
                (getString(R.string.url_privacy_policy).equals(intent.getData().toString()) || getString(R.string.url_terms_of_service).equals(intent.getData().toString()))) {
            Uri data = intent.getData();
            intent = new Intent(this, BrowserActivity.class);
            intent.setData(data);
        }
        super.startActivity(intent);

    }

}
