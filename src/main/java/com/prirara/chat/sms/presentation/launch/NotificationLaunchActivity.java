/*
 * Forwards each launching intent, from both onCreate and onNewIntent, to MessengerActivity with
 * all of its extras and no transition animation. When the intent asks for a splash-screen style
 * and MessengerActivityBase reports itself inactive, a SHOW_SPLASH_SCREEN event is posted first.
 * On API 31 and above this activity then finishes before starting the messenger with splash style
 * 1 in the options bundle.
 */
package com.prirara.chat.sms.presentation.launch;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;

import app.core.StringUtils;

import event.AppEvent;

import app.launch.LaunchActivityBase;

public class NotificationLaunchActivity extends LaunchActivityBase {

    private void launchMessenger(Intent intent) {
        boolean splashScreen = intent.getBooleanExtra("android.activity.splashScreenStyle", false)
                && !MessengerActivityBase.isActive();
        if (splashScreen) {
            StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.SHOW_SPLASH_SCREEN));
        }

        Intent messageIntent = new Intent(this, MessengerActivity.class);
        messageIntent.putExtras(intent); // pass along the original intent data
        // Set to true on every forward, unlike the false set by MessagingDefaultRequestActivity.
        messageIntent.putExtra("cancel_pending_transition", true);
        messageIntent.putExtra("splash_screen", splashScreen);

        if (splashScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            StringUtils.waitForPreDraw(this, readyCheck);
            finish();
            Bundle bundle = new Bundle();
            bundle.putInt("android.activity.splashScreenStyle", 1);
            startActivity(messageIntent, bundle);
            overridePendingTransition(0, 0);
            initialized = true;
        } else {
            startActivity(messageIntent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchMessenger(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchMessenger(intent);
    }
}
