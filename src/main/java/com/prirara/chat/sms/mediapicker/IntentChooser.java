/*
 * Finishes immediately with a result that depends on the launch action. The capture-video action
 * returns RESULT_OK with isImage false, and the capture-image action returns it with isImage true.
 */
package com.prirara.chat.sms.mediapicker;

import android.content.Intent;
import android.os.Bundle;

public class IntentChooser extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getAction() != null) {
            String action = getIntent().getAction();
            // Any other action, or no action, leaves the result unset, so the caller gets the
            // activity default of RESULT_CANCELED. finish runs in every case.
            switch (action) {
                case "com.prirara.chat.sms.intent.action.CAPTURE_VIDEO":
                    setResult(RESULT_OK, new Intent().putExtra("isImage", false));
                    break;
                case "com.prirara.chat.sms.intent.action.CAPTURE_IMAGE":
                    setResult(RESULT_OK, new Intent().putExtra("isImage", true));
                    break;
            }
        }
        finish();
    }
}
