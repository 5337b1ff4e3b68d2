package com.prirara.chat.sms.presentation.intro;

import android.content.Intent;
import android.net.Uri;

import com.prirara.chat.sms.presentation.browser.BrowserActivity;

public class IntroActivity extends IntroActivityBase {

    @Override
    public void startActivity(Intent intent) {
        // Only a VIEW intent whose URI exactly equals one of the two configured strings is sent to
        // the in-app browser. Any other intent passes through unchanged.
        if (intent.getData() != null &&
                Intent.ACTION_VIEW.equals(intent.getAction()) &&
                (getString(2131887499).equals(intent.getData().toString()) || getString(2131888646).equals(intent.getData().toString()))) {
            Uri data = intent.getData();
            intent = new Intent(this, BrowserActivity.class);
            intent.setData(data);
        }
        super.startActivity(intent);

    }

}
