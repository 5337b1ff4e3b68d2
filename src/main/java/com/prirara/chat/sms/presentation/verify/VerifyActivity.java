/*
 * Screen where the user confirms a phone number, or goes on without one when the device reports no
 * SIM, and then starts verification through StringUtils.startVerification once READ_PHONE_STATE is
 * granted. onCreate binds the views and can pre-fill the number from a "phone" intent extra,
 * parsed off the main thread. It also sets up the verify button, whose confirmation dialog stores
 * the SIM serial with the number in SharedPreferenceManagerBase. Progress arrives as VERIFYING
 * AppEvents on EventBus, and their status strings switch the screen between the verifying,
 * verified and not verified layouts. The verifying flag is shared by the event handler, the
 * options menu title and the menu click handler.
 */
package com.prirara.chat.sms.presentation.verify;

import com.prirara.chat.sms.R;
import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rilixtech.CountryCodePicker;

import core.broadcast.MessageSender;

import app.core.BadgeManager;
import app.core.StringUtils;
import app.core.StyledDialog;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;

import org.greenrobot.eventbus.ThreadMode;

import app.utils.ColorUtils;

import event.AppEvent;

/**
 * mToolbar, permissionHelper and getCount() are not declared here and come from
 * BaseSettingsActivity or its ancestors.
 */
public class VerifyActivity extends BaseSettingsActivity {
    /**
     * The view fields below are filled by ButterKnife.bind in onCreate, so they are null before
     * that call and must not be touched earlier.
     */
    @BindView(R.id.verify_label)
    TextView mVerifyLabel;
    @BindView(R.id.verify_now)
    Button mVerifyNow;
    @BindView(R.id.rich_text)
    TextView richText;
    @BindView(R.id.edit_phone_number)
    EditText mEditPhoneNumber;
    @BindView(R.id.country_code_picker)
    CountryCodePicker mCountryCodePicker;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.tick_image)
    ImageView mTickImage;
    @BindView(R.id.content)
    RelativeLayout mContentView;
    /**
     * Set to true by the "verifying..." event and to false by the "Your phone is verified" event;
     * it picks the menu item title and decides whether leaving through the menu writes version
     * status 2.
     */
    private boolean verifying;
    /**
     * Holds the one dialog this screen shows at a time; each path that builds a new dialog first
     * dismisses the previous one so an older dialog does not stay on screen after its reference is
     * overwritten.
     */
    AlertDialog alertDialog;

    /**
     * Carries no extras, so the number field starts empty unless the caller adds a "phone" string
     * extra before starting the activity.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, VerifyActivity.class);
        return intent;
    }

    /**
     * Passing an empty default region means libphonenumber only accepts numbers written in
     * international form with a leading '+'; a national-only number such as "4155550123" throws
     * NumberParseException instead of being parsed.
     */
    private static Phonenumber.PhoneNumber parsePhoneNumber(String phoneNumber) throws NumberParseException {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = util.parse(phoneNumber, "");
        return phone;
    }

    /**
     * The BiConsumer gets either a parsed number or an error, never both; on error the field is
     * left as it was. For "+1 415 555 0123" the national number is 4155550123, so only the digits
     * without the country code are written, and the country itself is not applied to the picker
     * here.
     */
    private void fillPhoneNumber(Phonenumber.PhoneNumber phone, Throwable error) {
        if (error == null) {
            this.mEditPhoneNumber.setText(phone.getNationalNumber() + "");
        }

    }

    /**
     * Runs after the user confirms a typed number; startVerification is called with true, unlike
     * the no-SIM path, which passes false.
     */
    private void requestPhoneStateForVerify() {
        permissionHelper.request(this, "android.permission.READ_PHONE_STATE").subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Boolean value) {
                onPermissionResult(value);
            }

            // Only a granted permission (true) starts verification; a denial or any error emitted
            // by the request ends the flow with no message to the user.
            public void onPermissionResult(Boolean result) {
                if (result.booleanValue()) {
                    StringUtils.startVerification(VerifyActivity.this, true);
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same permission flow as requestPhoneStateForVerify, reached from the no-SIM retry button,
     * but it calls startVerification with false.
     */
    private void requestPhoneStateForSimAuth() {
        permissionHelper.request(this, "android.permission.READ_PHONE_STATE").subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Boolean value) {

                onPermissionResult(value);
            }

            public void onPermissionResult(Boolean result) {
                if (result.booleanValue()) {
                    StringUtils.startVerification(VerifyActivity.this, false);
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Always returns null, so this activity supplies no Presenter to its base class.
     */
    @Override
    public Presenter getPresenter() {
        Presenter presenter = null;
        return presenter;
    }

    /**
     * Builds the activity-scoped injector from the application component plus an ActivityModule
     * bound to this instance.
     */
    @Override
    public ActivityInjector createPresenter() {
        return ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and binding must finish before
        // mContentView is used on the next line, or the view fields are still null.
        this.setContentView(R.layout.activity_verify);
        ButterKnife.bind(this);
        // The int from getCount() is used directly as a color for the content and the toolbar, and
        // it also feeds setPendingLevel on every dialog built below.
        this.mContentView.setBackgroundColor(this.getCount());
        // The toolbar can be absent from the layout, so it is only tinted when present;
        // setSupportActionBar below accepts null, but getSupportActionBar() would then return
        // null.
        if (this.mToolbar != null) {
            this.mToolbar.setBackgroundColor(this.getCount());
        }

        ColorUtils.log("VerifyActivity", "onCreate");
        // setSupportActionBar must come before getSupportActionBar(), which otherwise returns null
        // and makes the next two calls throw.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        BadgeManager.updateBadgeAsync(this.getApplicationContext(), 2337);
        // Registration here is paired with unregister in onDestroy; onEvent only receives
        // VERIFYING updates while the activity is alive.
        EventBus.getDefault().register(this);
        Intent intent = this.getIntent();
        String phoneNumber = intent.getStringExtra("phone");
        // A missing or empty extra skips parsing, leaving the number field empty.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // subscribeOn moves the parse to a computation thread and observeOn delivers the
            // result on the main thread, where setText in fillPhoneNumber is allowed to touch the
            // view.
            Single.fromCallable(() -> parsePhoneNumber(phoneNumber)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation())
                    .subscribe((phone, error) -> fillPhoneNumber(phone, error));
        }

        // The first entry of StringUtils.getCountryCodes() becomes the picker default; with a null
        // or empty list the picker falls back to "US".
        if (StringUtils.getCountryCodes() != null && StringUtils.getCountryCodes().size() > 0) {
            this.mCountryCodePicker.setDefaultCountryUsingNameCode((String) StringUtils.getCountryCodes().get(0));
        } else {
            this.mCountryCodePicker.setDefaultCountryUsingNameCode("US");
        }

        // Without LinkMovementMethod, links inside richText would render but not respond to taps.
        this.richText.setMovementMethod(LinkMovementMethod.getInstance());
        this.mVerifyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephonyManager telephonyManager = (TelephonyManager) VerifyActivity.this.getSystemService(TELEPHONY_SERVICE);
                // 1 is TelephonyManager.SIM_STATE_ABSENT; any other state, including unknown or
                // locked, goes on to the typed-number check.
                int simState = telephonyManager.getSimState();
                String phoneNumber;
                // No SIM card present: offer verification without a typed number
                if (simState == 1) {
                    // Dismissing before building keeps repeated taps from stacking dialogs behind
                    // the one alertDialog now points to.
                    if (VerifyActivity.this.alertDialog != null && VerifyActivity.this.alertDialog.isShowing()) {
                        VerifyActivity.this.alertDialog.dismiss();
                    }

                    // Building or showing the dialog can throw, for example when the window is no
                    // longer valid; such exceptions are dropped and the tap does nothing.
                    try {
                        VerifyActivity.this.alertDialog = (new StyledDialog.Builder(VerifyActivity.this))
                                .setPendingLevel(VerifyActivity.this.getCount())
                                .setTitle(R.string.verification_failed_title)
                                .setMessage(R.string.verification_failed_message)
                                .setPositiveButton(R.string.action_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (VerifyActivity.this.alertDialog != null && VerifyActivity.this.alertDialog.isShowing()) {
                                            VerifyActivity.this.alertDialog.dismiss();
                                        }

                                        // Version status 1 is written on both confirm paths before
                                        // verification starts; leaving mid-verification through
                                        // the menu writes 2 instead.
                                        SharedPreferenceManagerBase.getInstance(VerifyActivity.this).setVersionStatus(1);
                                        String simSerial = StringUtils.getSimSerial(VerifyActivity.this);
                                        // With no SIM the SIM serial is stored against
                                        // MessageSender.NO_SIM_NUMBER instead of a real number, so
                                        // later lookups by serial see that constant.
                                        SharedPreferenceManagerBase.getInstance(VerifyActivity.this).setPhoneOrValue(simSerial, MessageSender.NO_SIM_NUMBER);
                                        // Goes through the static helper to reach the private
                                        // permission request from inside the anonymous listener.
                                        VerifyActivity.onSimAuthConfirmed(VerifyActivity.this);
                                    }
                                })
                                .show();
                    } catch (Exception ignored) {
                    }

                } else if ((phoneNumber = StringUtils.parsePhoneNumber(VerifyActivity.this.mCountryCodePicker.getSelectedCountryNameCode(), VerifyActivity.this.mEditPhoneNumber.getText().toString())) != null) {
                    // Reached when StringUtils.parsePhoneNumber returned a number for the selected
                    // country code and the typed text; that returned string is what gets shown and
                    // stored.
                    if (VerifyActivity.this.alertDialog != null && VerifyActivity.this.alertDialog.isShowing()) {
                        VerifyActivity.this.alertDialog.dismiss();
                    }

                    try {
                        VerifyActivity.this.alertDialog = (new StyledDialog.Builder(VerifyActivity.this))
                                .setPendingLevel(VerifyActivity.this.getCount())
                                .setTitle(R.string.confirm_number_title)
                                .setMessage(Html.fromHtml(String.format(VerifyActivity.this.getString(R.string.confirm_number_message), phoneNumber)))
                                .setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (VerifyActivity.this.alertDialog != null && VerifyActivity.this.alertDialog.isShowing()) {
                                            VerifyActivity.this.alertDialog.dismiss();
                                        }

                                        SharedPreferenceManagerBase.getInstance(VerifyActivity.this).setVersionStatus(1);
                                        String simSerial = StringUtils.getSimSerial(VerifyActivity.this);
                                        // Stores the formatted number from the country-code parse,
                                        // not the raw text in the edit field.
                                        SharedPreferenceManagerBase.getInstance(VerifyActivity.this).setPhoneOrValue(simSerial, phoneNumber);
                                        VerifyActivity.onVerifyConfirmed(VerifyActivity.this);
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel only closes the dialog; nothing is stored and no
                                        // permission is requested.
                                        if (VerifyActivity.this.alertDialog != null && VerifyActivity.this.alertDialog.isShowing()) {
                                            VerifyActivity.this.alertDialog.dismiss();
                                        }

                                    }
                                })
                                .show();
                    } catch (Exception ignored) {
                    }
                } else {
                    // A null parse result means the typed number is not valid for the chosen
                    // country. The toast shows 100 px below the top.
                    Toast toast = Toast.makeText(VerifyActivity.this, R.string.enter_valid_number, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 100);

                    // Showing a toast can throw on some devices or states, and a failure here is
                    // silently dropped.
                    try {
                        toast.show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs again after each invalidateOptionsMenu call in onEvent, which is how the item
        // title follows the verifying flag.
        this.getMenuInflater().inflate(R.menu.menu_verify, menu);
        MenuItem verifyItem = menu.findItem(R.id.action_verify);
        if (verifyItem != null) {
            verifyItem.setTitle(this.verifying ? R.string.action_cancel_verification : R.string.action_verify_number);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from arriving while the views are being torn down.
        EventBus.getDefault().unregister(this);
        // A dialog still showing when the activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }

        super.onDestroy();
        ColorUtils.log("VerifyActivity", "onDestroy");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent appEvent) {
        // Only VERIFYING events are handled; every other type reaches the empty default and is
        // ignored.
        switch (appEvent.getType()) {
            case VERIFYING:
                if (appEvent.getPayload() instanceof String) {
                    String status = (String) appEvent.getPayload();
                    // Statuses are matched as exact English strings; any other payload text, or a
                    // non-String payload, leaves the screen unchanged.
                    if (status.equals("verifying...")) {
                        // INVISIBLE keeps richText's space, so the layout does not shift.
                        this.mVerifyNow.setVisibility(View.GONE);
                        this.mProgressBar.setVisibility(View.VISIBLE);
                        this.mVerifyLabel.setVisibility(View.VISIBLE);
                        this.mTickImage.setVisibility(View.GONE);
                        this.mEditPhoneNumber.setEnabled(false);
                        this.mVerifyLabel.setText(status);
                        this.richText.setVisibility(View.INVISIBLE);
                        this.verifying = true;
                        this.invalidateOptionsMenu();
                    } else if (status.equals("Your phone is verified")) {
                        // Verified state: the tick replaces the progress bar, the number stays
                        // locked, and the verifying flag is cleared before the menu is refreshed.
                        this.mVerifyNow.setVisibility(View.GONE);
                        this.mProgressBar.setVisibility(View.GONE);
                        this.mVerifyLabel.setVisibility(View.VISIBLE);
                        this.mTickImage.setVisibility(View.VISIBLE);
                        this.mEditPhoneNumber.setEnabled(false);
                        this.mVerifyLabel.setText(status);
                        this.richText.setVisibility(View.VISIBLE);
                        this.verifying = false;
                        this.invalidateOptionsMenu();
                    } else if (status.equals("Your phone is not verified")) {
                        // Not verified state: the button and number field come back so the user
                        // can try again, and the status is also shown as a toast because the label
                        // is hidden.
                        this.mVerifyNow.setVisibility(View.VISIBLE);
                        this.mProgressBar.setVisibility(View.GONE);
                        this.mVerifyLabel.setVisibility(View.GONE);
                        this.mEditPhoneNumber.setEnabled(true);
                        this.mVerifyLabel.setText(status);
                        this.richText.setVisibility(View.INVISIBLE);

                        try {
                            Toast.makeText(this, status, Toast.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                        }
                    }
                }
            default:
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Home goes back first, then falls through to the verify item handling
            case android.R.id.home:
                this.onBackPressed();
            case R.id.action_verify:
                // Version status 2 is written only when the user leaves while verification is in
                // progress.
                if (this.verifying) {
                    SharedPreferenceManagerBase.getInstance(this).setVersionStatus(2);
                }

                // Both the verify menu item and the home item end here by leaving the screen.
                this.onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Package-level static entry point, so the no-SIM dialog listener can reach the private
     * permission request.
     */
    static void onSimAuthConfirmed(VerifyActivity activity){
        activity.requestPhoneStateForSimAuth();
    }

    /**
     * Package-level static entry point, so the confirm dialog listener can reach the private
     * permission request.
     */
    static void onVerifyConfirmed(VerifyActivity activity){
        activity.requestPhoneStateForVerify();
    }

}
