/*
 * Forwards every launch of this activity, first in onCreate and then for each new intent, to
 * MessengerActivity. Before forwarding, it flags a deferred start and disposes the application's
 * startup subscription if that is still active. It then posts a splash-screen event and copies the
 * incoming extras with two boolean flags added. Shared EXTRA_STREAM URIs are rewritten through
 * UriUtils.convertUri. On Android 12 and later it also passes a splash style option and ties a
 * pre-draw wait to splashStarted.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.core.StringUtils;
import event.AppEvent;
import utils.UriUtils;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ShortcutChatActivity extends Activity {

    protected boolean splashStarted;
    /**
     * The condition reads splashStarted on each call, so it reports false until launchMessenger
     * sets the flag after starting the messenger.
     */
    protected final Callable keepSplashCondition = this::shouldKeepSplash;

    private Boolean shouldKeepSplash() {
        return this.splashStarted;
    }

    private void launchMessenger(Intent intent) {
        AndroidApplicationBase.deferredStart = true;
        if (!AndroidApplicationBase.startupSubscription.isDisposed()) {
            AndroidApplicationBase.startupSubscription.dispose();
        }
        StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.SHOW_SPLASH_SCREEN));
        Intent i = new Intent(this, MessengerActivity.class);
        i.putExtras(intent);
        i.putExtra("cancel_pending_transition", true);
        i.putExtra("splash_screen", true);
        convertStreamUris(i);

        // finish() is called before startActivity, and overridePendingTransition(0, 0) turns off
        // the enter and exit animations on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            StringUtils.waitForPreDraw(this, keepSplashCondition);
            finish();
            Bundle b = new Bundle();
            b.putInt("android.activity.splashScreenStyle", 1);
            startActivity(i, b);
            overridePendingTransition(0, 0);
            splashStarted = true;
        } else {
            startActivity(i);
            overridePendingTransition(0, 0);
        }

    }

    private void convertStreamUris(Intent intent) {
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            Object streamObject = intent.getExtras().get(Intent.EXTRA_STREAM);
            // A list is treated as URIs only if it is non-empty and its first element is a Uri;
            // other extra types are left alone.
            if (streamObject instanceof ArrayList<?> && !((ArrayList<?>) streamObject).isEmpty()
                    && ((ArrayList<?>) streamObject).get(0) instanceof Uri) {
                ArrayList<Uri> convertedUris = new ArrayList<>();
                for (Uri uri : (ArrayList<Uri>) streamObject) {
                    Uri convertedUri = resolveContentUri(this, uri);
                    if (convertedUri != null) {
                        convertedUris.add(convertedUri);
                    }
                }
                // Failed conversions are dropped. For example, three URIs with one failure are
                // replaced by a list of two, while a list in which every URI fails keeps the
                // original extra.
                if (convertedUris.size() > 0) {
                    intent.removeExtra(Intent.EXTRA_STREAM);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, convertedUris);
                }
            } else if (streamObject instanceof Uri) {
                Uri convertedUri = resolveContentUri(this, (Uri) streamObject);
                if (convertedUri != null) {
                    intent.removeExtra(Intent.EXTRA_STREAM);
                    intent.putExtra(Intent.EXTRA_STREAM, convertedUri);
                }
            }
        }
    }

    /**
     * Any exception from the conversion is printed and turned into null, which the callers read as
     * "keep the original".
     */
    private static Uri resolveContentUri(Context context, Uri uri) {
        try {
            return Uri.parse(UriUtils.convertUri(context, uri.toString()));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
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
