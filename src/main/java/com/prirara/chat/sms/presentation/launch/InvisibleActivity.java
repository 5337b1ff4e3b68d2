/*
 * An invisible trampoline activity that reads an int "action" extra: 1002 opens the show-or-create
 * contact screen for the "phone" extra, 1001 opens the dialer for it, and any other value
 * (including a missing extra, read as 0) finishes at once with RESULT_OK. onCreate and onNewIntent
 * share this dispatch and also store the "thread" and "fast_replies" extras. The paused flag ties
 * onPause to onResume, so FloatingChatService is started only when the user comes back from the
 * dialer or contacts app, not on the first resume.
 */
package com.prirara.chat.sms.presentation.launch;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.FloatingChatService;

import app.utils.ColorUtils;
import app.utils.Logger;

public class InvisibleActivity extends Activity {
    private boolean finishWithResult;
    private String[] fastReplies;
    private ThreadModel thread;
    private boolean paused;

    /**
     * Tries ACTION_DIAL first. If no app handles it, it falls back to ACTION_CALL, but only when
     * CALL_PHONE is already granted. When the dial or call starts, the activity stays open so that
     * the later pause and resume can start the chat service. When nothing can be started, it
     * closes without animation.
     */
    private void dialPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * When contact is false, EXTRA_FORCE_CREATE opens the create screen even if the number matches
     * a saved contact. Any exception from the first intent falls back to a plain contact insert
     * prefilled with the phone. If that finds no handler either, a toast is shown, and failures of
     * the toast itself are ignored.
     */
    private void openContact(String phone, boolean contact) {
        try {
            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phone));
            if (!contact) {
                intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
            }
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                try {
                    Toast.makeText(this, R.string.no_application_to_view_contact, Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                }
            }
        }
    }

    @Override
    public void finish() {
        // finishWithResult is set only in the unknown-action branches, so finishes from the dial
        // fallback or from onResume report the default result rather than RESULT_OK.
        if (finishWithResult) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.logLifecycle("InvisibleActivity", "onCreate");
        overridePendingTransition(0, 0);
        // Reset on every launch so a previous request's flag cannot leak into this one.
        finishWithResult = false;
        thread = getIntent().getParcelableExtra("thread");
        fastReplies = getIntent().getStringArrayExtra("fast_replies");
        int action = getIntent().getIntExtra("action", 0);
        if (action == 1002) {
            openContact(getIntent().getStringExtra("phone"), getIntent().getBooleanExtra("saved", true));
        } else if (action == 1001) {
            dialPhone(getIntent().getStringExtra("phone"));
        } else {
            finishWithResult = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ColorUtils.logLifecycle("InvisibleActivity", "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // paused is cleared because onNewIntent runs just before the next onResume, and that
        // resume must not count as a return from the dialer or contacts app.
        finishWithResult = false;
        paused = false;
        thread = intent.getParcelableExtra("thread");
        fastReplies = intent.getStringArrayExtra("fast_replies");
        int action = intent.getIntExtra("action", 0);
        if (action == 1002) {
            openContact(intent.getStringExtra("phone"), intent.getBooleanExtra("saved", true));
        } else if (action == 1001) {
            dialPhone(intent.getStringExtra("phone"));
        } else {
            finishWithResult = true;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both a stored thread and an earlier onPause are required; otherwise the activity is left
        // as it is.
        if (thread != null && paused) {
            Intent startIntent = new Intent(this, FloatingChatService.class);

            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startIntent.putExtra("thread", thread);

            // Fast replies are attached unless the first message of the thread has a type other than 1.
            if (thread != null && thread.getMessages() != null
                    && thread.getMessages().size() > 0) {
                MessageModel message = (MessageModel) thread.getMessages().get(0);
                if (message == null || message.getMessageType() == 1) {
                    startIntent.putExtra("fast_replies", fastReplies);
                }
            } else {
                // With a null or empty message list, fast replies are always attached.
                startIntent.putExtra("fast_replies", fastReplies);
            }

            try {
                // From API 26 the service is started through startForegroundService. Exceptions
                // from either start call are only printed, and the activity still finishes below.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    Logger.logInfo("InvisibleActivity", "ForegroundService: FloatingChatService, InvisibleActivity#onResume()");
                    startForegroundService(startIntent);
                } else {
                    startService(startIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            finish();
            overridePendingTransition(0, 0);
        }
    }

}
