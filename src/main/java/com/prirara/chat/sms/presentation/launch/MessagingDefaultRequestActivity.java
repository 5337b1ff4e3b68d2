/*
 * Gate screen shown until the app is both the default SMS app and holds its SMS permissions.
 * checkDefaultState wires the primary button to either the default-SMS role request or a runtime
 * permission request, or goes straight to MessengerActivity when both conditions already hold.
 * onResume repeats that check so that returning from system screens can move on. Results arrive
 * through onActivityResult (codes 1012 and 9) and onRequestPermissionsResult (code 1009). On API
 * above 29, a stored "permissions asked" flag decides whether a denial shows the explanation
 * dialog at once or only on the next button tap.
 */
package com.prirara.chat.sms.presentation.launch;

import app.messaging.SharedPreferenceManagerBase;
import app.messaging.AppServices;

import ui.binding.RelativeLayoutBinding;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.core.BaseActivityBase;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.ArraysKt;

import app.core.StringUtils;
import app.core.BadgeManager;

import app.utils.ColorUtils;
import app.utils.Logger;

import ui.systembars.SystemBarsHelper;

public class MessagingDefaultRequestActivity extends AppCompatActivity {

    /**
     * Assigned only when SDK_INT > 29, and every use sits behind the same check.
     */
    SharedPreferenceManagerBase sharedPreferenceManager;

    /**
     * Whether permissions were already requested before. On API above 29 it is loaded from and
     * saved to preferences so it survives restarts.
     */
    boolean permissionRequested;

    private RelativeLayoutBinding binding;
    /**
     * Runs after layout through post, so getLineCount reflects real wrapping. If the single text
     * wraps, the short text is used and the second line is hidden; otherwise the text is split
     * across both views.
     */
    private void adjustDescriptionText(TextView description) {
        if (description.getLineCount() > 1) { // text breaks into more than one line
            description.setText(R.string.description_short);
            findViewById(R.id.description_2).setVisibility(View.GONE);
        } else { // text fits on one line
            TextView description2 = findViewById(R.id.description_2);
            description2.setVisibility(View.VISIBLE);
            description.setText(R.string.description_a);
            description2.setText(R.string.description_b);
        }
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        // An empty array, as delivered for an interrupted request, counts as not granted.
        return grantResults.length > 0 && !ArraysKt.contains(grantResults, PackageManager.PERMISSION_DENIED);
    }

    private boolean smsPermissionsGranted(int[] grantResults, List<String> permissions) {
        // Looks results up by name, so each of the four permissions must be in the list; otherwise
        // indexOf gives -1 and the array access throws.
        return grantResults[permissions.indexOf(Manifest.permission.READ_SMS)] == PackageManager.PERMISSION_GRANTED &&
                grantResults[permissions.indexOf(Manifest.permission.RECEIVE_SMS)] == PackageManager.PERMISSION_GRANTED &&
                grantResults[permissions.indexOf(Manifest.permission.RECEIVE_MMS)] == PackageManager.PERMISSION_GRANTED &&
                grantResults[permissions.indexOf(Manifest.permission.SEND_SMS)] == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasContactsPermission(int[] grantResults, List<String> permissions) {
        return grantResults[permissions.indexOf(Manifest.permission.READ_CONTACTS)] == PackageManager.PERMISSION_GRANTED;
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Request code 9 brings control back to onActivityResult, which then re-checks the SMS
        // permissions.
        startActivityForResult(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), 9);
    }
    
    private void applyWindowColors() {
        final Window window = getWindow();
        SystemBarsHelper.setBarColors(window, ContextCompat.getColor(this, R.color.backgroundPrimary), false);
    }

    private void checkDefaultState() {
        // Loaded before the branches so a later denial can tell whether this is a repeat request.
        if (Build.VERSION.SDK_INT > 29) permissionRequested = sharedPreferenceManager.getPermissionsAsked();

        String packageName = getPackageName();
        // The default-app role is checked before permissions. The button only asks for permissions
        // once the app is already the default.
        if (!TextUtils.equals(packageName, StringUtils.getDefaultSmsPackage(this))) {
            binding.contentBinding.primaryButton.setOnClickListener(v -> requestDefaultSmsApp(packageName, v));
        } else if (!StringUtils.hasSmsPermissions(this)) {
            binding.contentBinding.primaryButton.setOnClickListener(this::requestPermissions);
        } else {
            if (Build.VERSION.SDK_INT > 29) {
                // Both conditions are met, so the asked flag is cleared; a later loss of
                // permissions then starts again from a first request.
                permissionRequested = false;
                sharedPreferenceManager.setPermissionsAsked(false);
            }
            BaseActivityBase.defaultSmsHandler = true;
            startActivity(new Intent(getApplicationContext(), MessengerActivity.class));
            finish();
        }
    }

    private void requestDefaultSmsApp(String packageName, View view) {
        try {
            app.analytics.Navigator.requestDefaultSmsRole(MessagingDefaultRequestActivity.this, packageName);
        } catch (Exception e) {
            try {
                // The toast is skipped while finishing, and any failure showing it is only
                // printed.
                if (!MessagingDefaultRequestActivity.this.isFinishing()) {
                    Toast.makeText(MessagingDefaultRequestActivity.this, R.string.cannot_announce_default_sms_handler, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void requestPermissions(View v) {
        // The order here does not matter for the result checks, which look each permission up by
        // name.
        final String[] permissions = new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS };
        ActivityCompat.requestPermissions(MessagingDefaultRequestActivity.this, permissions, 1009);
    }

    private void updateDescription() {
        // Only French and English default languages get the tuned description; other locales keep
        // the layout's own text.
        if (Locale.getDefault().getLanguage().equals(Locale.FRANCE.getLanguage())
        || Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            final TextView description = findViewById(R.id.description_1);
            final String text = getString(R.string.description_a);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10
                final String textShort = getString(R.string.description_short);
                // From Android 10, balanced breaking is used with the short text instead of
                // measuring lines.
                description.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                description.setText(textShort);
            } else { // below Android 10
                description.setText(text);
                description.post(() -> adjustDescriptionText(description));
            }
        }
    }

    private void startMessenger() {
        // Unlike the plain starts in checkDefaultState and onResume, this adds splash and
        // launched-from-default-request extras. It does not finish this activity; every caller
        // does that itself.
        Intent intent = new Intent(getApplicationContext(), MessengerActivity.class);
        intent.putExtra("cancel_pending_transition", false);
        intent.putExtra("splash_screen", true);
        intent.putExtra("launched_from_default_request", true);
        startActivity(intent);
    }

    private void showContent() {
        binding.contentLayout.setBackgroundResource(R.color.contentBackground);
        binding.contentBinding.loadingView.setVisibility(View.VISIBLE);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundPrimary));
    }

    /**
     * Looks at the permissions that have been granted and shows a dialog about the absent
     * permissions, with a button that opens the app's settings.
     *
     * @param grantResults The results of requesting permissions
     */
    private void showPermissionDialog(int[] grantResults, List<String> permissions) {
        // Picks strings by precedence: both SMS and contacts missing, then SMS missing, then
        // contacts denied, else a more-info text. For example, results [0, -1, 0, 0, 0] for the
        // requested order (READ_SMS denied) select the SMS-only pair.
        int title, description;
        if (!smsPermissionsGranted(grantResults, permissions) && !hasContactsPermission(grantResults, permissions)) {
            title = R.string.missing_sms_and_contact_permissions_title;
            description = R.string.missing_title_sms_and_contact_permissions;
        } else if (!smsPermissionsGranted(grantResults, permissions)) {
            title = R.string.missing_title_sms_permissions;
            description = R.string.missing_text_sms_permissions;
        } else {
            if (grantResults[permissions.indexOf(Manifest.permission.READ_CONTACTS)] == PackageManager.PERMISSION_DENIED) {
                title = R.string.missing_title_only_contact_permissions;
                description = R.string.missing_text_only_contact_permissions;
            } else {
                title = R.string.title_first_message_permission_more_info;
                description = R.string.description_first_message_permission_contacts_more_info;
            }
        }

        // Any exception from building or showing the dialog is ignored.
        try {
            new AlertDialog.Builder(MessagingDefaultRequestActivity.this)
                    .setTitle(getString(title))
                    .setMessage(getString(description))
                    .setNegativeButton(R.string.not_now, null)
                    .setPositiveButton(R.string.settings, (dialog, which) -> openAppSettings(dialog, which))
                    .show();
        } catch (Exception e) {
        }
    }

    private void showContentDelayed() {
        showContent();
    }

    /**
     * Reuses the results captured from the earlier denial, not a fresh permission check.
     */
    private void retryPermissionDialog(int[] grantResults, List<String> permissions, View v) {
        showPermissionDialog(grantResults, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DefaultRequestActivity", "onActivityResult, requestCode = " + requestCode + " ; resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1012:
                // Only RESULT_OK marks the app as default and sets the first-launch flag; any
                // other result keeps this screen open.
                if (resultCode == RESULT_OK) {
                    Logger.logInfo("DefaultRequestActivity", "CDMA Test: Made default sms");

                    BaseActivityBase.defaultSmsHandler = true;
                    BaseActivityBase.firstLaunch = true;

                    BadgeManager.scheduleCleanup(this);

                    startMessenger();

                    finish();
                } else {
                    Logger.logInfo("DefaultRequestActivity", "CDMA Test: not default sms");
                }
                break;

            case 9:
                // Returning from app settings is judged only by the current SMS permissions, not
                // by resultCode.
                if (StringUtils.hasSmsPermissions(this)) {
                    Logger.logInfo("DefaultRequestActivity", "CDMA Test: Made default sms");
                    BaseActivityBase.defaultSmsHandler = true;

                    BadgeManager.scheduleCleanup(this);

                    startMessenger();

                    finish();
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RelativeLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ColorUtils.logLifecycle("DefaultRequestActivity", "onCreate");
        applyWindowColors();

        if (Build.VERSION.SDK_INT > 29) {
            sharedPreferenceManager = SharedPreferenceManagerBase.getInstance(this);
        }

        // This may already start MessengerActivity and finish, but the rest of onCreate still
        // runs.
        checkDefaultState();

        binding.contentBinding.loadingView.setVisibility(View.INVISIBLE);

        long lastUpdate = AppServices.getInstance().getLastUpdate();
        long currentTime = System.currentTimeMillis();
        long waitTime = 300L;
        // Shows the content no sooner than 300 ms after lastUpdate. For example, lastUpdate 100 ms
        // ago gives delay 200, while 400 ms ago gives -100, so the content is shown at once.
        long delay = waitTime - (currentTime - lastUpdate);
        if (delay > 0) {
            Logger.logDebug("DefaultRequestActivity", "Delay: " + delay);
            new Handler(Looper.getMainLooper()).postDelayed(() -> showContentDelayed(), delay);
        } else {
            showContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ColorUtils.logLifecycle("DefaultRequestActivity", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ColorUtils.logLifecycle("DefaultRequestActivity", "onPause");
        Logger.logInfo("ActivityLife", "DefaultRequestActivity: onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Wrapped as a list so results can be looked up by permission name through indexOf.
        final List<String> permissionList = Arrays.asList(permissions);
        switch (requestCode) {
            case 1009:
                if (allPermissionsGranted(grantResults)) {
                    startMessenger();
                    finish();
                } else if (grantResults.length > 0) { // an interrupted request (empty arrays) changes nothing
                    // the dialog is shown directly only once permissions were already asked for before
                    if (Build.VERSION.SDK_INT > 29) {
                        if (permissionRequested) showPermissionDialog(grantResults, permissionList);
                        else {
                            binding.contentBinding.primaryButton.setOnClickListener(v -> retryPermissionDialog(grantResults, permissionList, v));
                        }
                        // On API 29 and below, a denial changes nothing here, and the button keeps
                        // requesting permissions.
                        permissionRequested = true;
                        sharedPreferenceManager.setPermissionsAsked(true);
                    }
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume so that returning from the role or settings screens goes
        // straight to the messenger.
        if (getPackageName().equals(StringUtils.getDefaultSmsPackage(this)) &&
                StringUtils.hasSmsPermissions(this)) {
            BaseActivityBase.defaultSmsHandler = true;
            startActivity(new Intent(getApplicationContext(), MessengerActivity.class));
            finish();
        }
        super.onResume();

        ColorUtils.logLifecycle("DefaultRequestActivity", "onResume");
        Logger.logInfo("ActivityLife", "DefaultRequestActivity: onResume");
        AndroidApplicationBase.setInBackground(false);

        updateDescription();
        // The static flag is cleared whenever this screen stays open, so it stays true only on a
        // path that finishes toward the messenger.
        if (!isFinishing()) BaseActivityBase.defaultSmsHandler = false;
    }

}
