/*
 * Runs onboarding: a tabbed intro pager, a tappable area that opens a consent dialog, and routing
 * to the next screen. onCreate inflates the binding and colors the system bars, then
 * applyWindowTheme runs at once or after a short delay. Tapping emptyStateLayout opens the dialog.
 * Accepting or declining sends an analytics event, writes onboarding preferences on a lazily
 * created background HandlerThread, and calls openNextScreen, which starts the default-SMS request
 * screen or the messenger and then finishes. The dialog, the pointer-arrow margin and the drawable
 * behind titleText are shared between the dialog callbacks and onDestroy.
 */
package com.prirara.chat.sms.presentation.intro;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import app.messaging.AppServices;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.core.StyledDialog;
import app.core.Utils;
import app.intro.IntroPagerAdapter;
import app.utils.ColorUtils;
import app.utils.Logger;

import com.prirara.chat.sms.presentation.launch.MessagingDefaultRequestActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import ui.binding.MainTabsBinding;

import org.json.JSONObject;

public abstract class IntroActivityBase extends AppCompatActivity implements IntroFragment.OnFragmentInteractionListener {


    /**
     * Stops a second dialog from opening; showPrivacyPolicyDialog sets it, and only
     * onDialogDismissed clears it.
     */
    private boolean dialogShowing;
    /**
     * The last built consent dialog; accept, decline and onDestroy dismiss it.
     */
    private Dialog alertDialog;
    private Handler handler;
    /**
     * getBackgroundHandler creates it at most once, and onDestroy quits it.
     */
    private HandlerThread handlerThread;
    /**
     * Shared drawable behind titleText; setButtonColor recolors it in place, so the background
     * never has to be set again.
     */
    private GradientDrawable buttonBackground;
    /**
     * Color read by applyNavigationBarColor; it is reassigned before each call.
     */
    int navigationBarColor;

    /**
     * Start top margin for the pointer arrow. adjustDialogLayout computes it when the dialog
     * shows, and hideWithAnimation starts from it; it stays 0 until then.
     */
    private int collapsedTopMargin = 0;

    private MainTabsBinding binding;

    private static void toggleCheckBox(CheckBox checkbox, View v) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    /**
     * With the box unchecked this only animates the pointer arrow and shows a short centered
     * toast. The accept button stays clickable in both states, so this check is what requires
     * consent.
     */
    private void onAcceptClicked(CheckBox checkBox, View pointerArrow, View v) {
        if (!checkBox.isChecked()) {
            hideWithAnimation(pointerArrow);
            if (!isFinishing()) {
                Toast t = Toast.makeText(this, 2131886301, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                // Failures when showing the toast are swallowed so the accept path cannot crash on
                // them.
                try {
                    t.show();
                } catch (Exception ignored) {
                }
            }
        } else {
            Utils.sendAnalyticsAsync(this, "Accept Privacy Policy", new JSONObject());

            // Hides the pager, titleText and tabs so they are not seen again while the next
            // activity starts.
            binding.viewPager.setVisibility(View.INVISIBLE);
            binding.titleText.setVisibility(View.INVISIBLE);
            binding.tabLayout.setVisibility(View.INVISIBLE);

            // Dismissing fires onDialogDismissed, which resets dialogShowing and the button color.
            if(alertDialog!=null){
                alertDialog.dismiss();
            }
            IntroActivityBase self=IntroActivityBase.this;
            // The preference writes run on the background thread, so openNextScreen below may
            // start the next activity before they finish. quitSafely in onDestroy still lets this
            // already-queued task run.
            getBackgroundHandler().post(()->{
                SharedPreferenceManager preferenceManager = SharedPreferenceManagerBase.getInstance(self);
                preferenceManager.setOnBoarded(true);
                preferenceManager.enableAnalytics(self);
                preferenceManager.setMagicCardDisabled(false);
                preferenceManager.setVersionStatus(0);

            });
            openNextScreen();

        }
    }

    /**
     * Decline still marks onboarding done, but it turns analytics off and disables the magic card.
     * It then goes on to the next screen the same way accept does.
     */
    private void onDeclineClicked(View v) {
        // The decline event is requested before analytics is disabled, because that change happens
        // later on the background thread.
        Utils.sendAnalyticsAsync(IntroActivityBase.this, "Decline Privacy Policy", new JSONObject());

        if(alertDialog!=null){
            alertDialog.dismiss();
        }
        IntroActivityBase self=IntroActivityBase.this;
        getBackgroundHandler().post(()->{
            SharedPreferenceManager preferenceManager = SharedPreferenceManagerBase.getInstance(self);
            preferenceManager.setOnBoarded(true);
            preferenceManager.disableAnalytics(self);
            preferenceManager.setMagicCardDisabled(true);
            preferenceManager.setVersionStatus(2);

        });
        try {
            if (!isFinishing()) {
                Toast.makeText(self, 2131887674, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }

        openNextScreen();
    }

    /**
     * Recolors the button background on touch and returns false, so the touch is not consumed and
     * the click listener still opens the dialog.
     */
    private boolean onPolicyTouch(View v, MotionEvent event) {
        setButtonColor(2131100559);
        return false;
    }

    /**
     * Resets the guard flag and the button color, and shows emptyStateLayout again, which
     * adjustDialogLayout had hidden.
     */
    private void onDialogDismissed(DialogInterface d) {
        dialogShowing=false;
        setButtonColor(2131100586);
        binding.emptyStateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On API 26 and later, the light-navigation-bar flag is set for a light bar color and cleared
     * for a dark one, so the bar icons keep their contrast. Only that flag bit changes; other
     * system UI flags are kept.
     */
    private void applyNavigationBarColor() {
        int sdkVersion = Build.VERSION.SDK_INT;
        Window window = getWindow();
        if (sdkVersion >= Build.VERSION_CODES.O) {
            if (ColorUtils.isLightColor(navigationBarColor)) {
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        window.setNavigationBarColor(navigationBarColor);
    }

    /**
     * The button background is built first, because setupButtonBackground attaches it to titleText
     * and setButtonColor depends on it. The tab strip is then linked to the pager.
     */
    private void initViews() {
        setupButtonBackground();
        binding.viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.emptyStateLayout.setOnTouchListener((view, event) -> {
            return onPolicyTouch(view, event);
        });
        binding.emptyStateLayout.setOnClickListener(v -> {
            showPrivacyPolicyDialog(v);

        });
    }

    /**
     * Runs from the dialog's show listener, when the child views have measured sizes to read.
     */
    private void adjustDialogLayout(View dialogView, CheckBox checkBox, View pointerArrow, DialogInterface dialogInterface) {
        View titleLayout = dialogView.findViewById(2131362826);
        View messageLayout = dialogView.findViewById(2131362272);
        View bottomLayout = dialogView.findViewById(2131362119);
        // autoWidth is really a sum of three measured heights; for example 100 + 300 + 80 gives
        // 480.
        int autoWidth = titleLayout.getMeasuredHeight() + messageLayout.getMeasuredHeight() + bottomLayout.getMeasuredHeight();
        int checkTop = checkBox.getTop();
        // Adds one more view's measured height and Utils.dpToPx(this, 84.0f) to that sum. The
        // result becomes the height of the view laid out below, whose width is -1 (MATCH_PARENT).
        int autoHeight = (int) (autoWidth + dialogView.findViewById(2131362084).getMeasuredHeight() + Utils.dpToPx(this, 84.0f));
        // Left margin that centers a Utils.dpToPx(this, 47.0f)-wide arrow on the checkbox. For a
        // 120-pixel checkbox and a value of 94, it is 60 - 47 = 13.
        int checkCenter = (checkBox.getMeasuredWidth() / 2) - ((int) (Utils.dpToPx(this, 47.0f) / 2));
        ((RelativeLayout.LayoutParams) pointerArrow.getLayoutParams()).leftMargin = checkCenter;
        // Places the start one and a half times Utils.dpToPx(this, 67.0f) above the checkbox top.
        // With 134 for that value and checkTop 500, (-134 * 3) / 2 = -201, which gives 299. It is
        // only stored here; the animation applies it.
        collapsedTopMargin = checkTop + ((-((int) Utils.dpToPx(this, 67.0f))) * 3) / 2;
        pointerArrow.requestLayout();
        dialogView.findViewById(2131361951).setLayoutParams(new RelativeLayout.LayoutParams(-1, autoHeight));

        // Stays hidden while the dialog is open; onDialogDismissed shows it again.
        binding.emptyStateLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the arrow and slides its top margin down by half of Utils.dpToPx(this, 67.0f) from
     * collapsedTopMargin, for example from 299 to 366. It lasts 500 ms, and a repeat count of 3
     * plays four passes, each restarting from the top, about 2 seconds in all. The arrow is then
     * set to GONE.
     */
    private void hideWithAnimation(View pointerArrow) {
        if (pointerArrow != null) {
            pointerArrow.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pointerArrow.getLayoutParams();
            ValueAnimator anim = ValueAnimator.ofInt(collapsedTopMargin, collapsedTopMargin + (((int) Utils.dpToPx(this, 67.0f)) / 2));
            anim.addUpdateListener(valueAnimator -> updateTopMargin(params, pointerArrow, valueAnimator));
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    pointerArrow.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            anim.setDuration(500L);
            anim.setRepeatCount(3);
            anim.start();
        }
    }

    /**
     * The corner radius uses scaledDensity, so it follows the user's font scale as well as screen
     * density. The stroke is 1 dp wide.
     */
    private void setupButtonBackground() {
        buttonBackground = new GradientDrawable();
        buttonBackground.setShape(GradientDrawable.RECTANGLE);
        buttonBackground.setCornerRadius((getResources().getDisplayMetrics().scaledDensity * 19.0f));
        buttonBackground.setColor(ContextCompat.getColor(this, 2131100586));
        buttonBackground.setStroke((int) Utils.dpToPx(this, 1.0f), ContextCompat.getColor(this, 2131099811));
        binding.titleText.setBackground(buttonBackground);
    }

    /**
     * Changes the shared drawable, so titleText shows the new color without its background being
     * replaced.
     */
    private void setButtonColor(int resId) {
        buttonBackground.setColor(ContextCompat.getColor(this, resId));
    }

    /**
     * If this app is not the default SMS app, including when the lookup returns null, the request
     * screen opens with no transition; otherwise the messenger opens. Both paths finish, so Back
     * does not return to the intro.
     */
    private void openNextScreen() {
        if (!getPackageName().equals(Utils.getDefaultSmsPackage(this))) {
            startActivity(new Intent(this, MessagingDefaultRequestActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } else {
            startActivity(new Intent(this, MessengerActivity.class));
        }
        finish();
    }

    /**
     * Writes the animated value into the arrow's existing layout params and requests a layout,
     * because a change to the params alone is not applied.
     */
    private static void updateTopMargin(RelativeLayout.LayoutParams params, View pointerArrow, ValueAnimator valueAnimator) {
        params.topMargin = (Integer) valueAnimator.getAnimatedValue();
        pointerArrow.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorUtils.log("IntroActivityBase", "onCreate");
        // Forces day mode for the whole process before inflating, so the intro is built with
        // non-night resources.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        binding=MainTabsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        navigationBarColor = ContextCompat.getColor(this, 2131100521);
        applyNavigationBarColor();
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        initViews();
        // Delays the theme switch until at least 300 ms after AppServices.getLastUpdate(). If that
        // was 120 ms ago, delayTime is 180 and applyWindowTheme runs later; if it was 300 ms ago
        // or more, it runs now.
        long delayMillis = 300;
        // The toolbar stays hidden until applyWindowTheme shows it.
        binding.toolbarLayout.setVisibility(View.INVISIBLE);
        long lastUpdate = AppServices.getInstance().getLastUpdate();
        long deltaTime = System.currentTimeMillis() - lastUpdate;
        long delayTime = delayMillis - deltaTime;
        if (delayTime > 0) {
            Logger.logDebug("IntroActivityBase", "Delay: " + delayTime);
            new Handler(Looper.getMainLooper()).postDelayed(IntroActivityBase.this::applyWindowThemeDelayed, delayTime);
        } else {
            applyWindowTheme();
        }
    }

    private void applyWindowThemeDelayed() {
        applyWindowTheme();
    }

    /**
     * Replaces the first transparent, full-screen look. It sets the container background, shows
     * the toolbar, clears the translucent-status and fullscreen flags, and recolors the navigation
     * bar through applyNavigationBarColor.
     */
    private void applyWindowTheme() {
        binding.container.setBackgroundResource(2131100586);
        binding.toolbarLayout.setVisibility(View.VISIBLE);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//remove transparent status bar flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        navigationBarColor = ContextCompat.getColor(this, 2131100586);
        applyNavigationBarColor();
    }

    /**
     * Show the privacy policy dialog
     * @param v  the view the dialog is triggered from
     */
    private void showPrivacyPolicyDialog(View v) {
        // Repeated taps while a dialog is open are ignored until onDialogDismissed clears the
        // flag.
        if(dialogShowing){
            return;
        }
        dialogShowing=true;
        StyledDialog.Builder builder = new StyledDialog.Builder(this);
        View view = getLayoutInflater().inflate(2131558691, null);
        TextView takeATipView = view.findViewById(2131362120);
        takeATipView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyPolicyTopText = (TextView) view.findViewById(2131363006);
        if(privacyPolicyTopText!=null){
            // The text shrinks to 20 sp only on a screen that is not large and is compact;
            // otherwise the layout's size is kept.
            if (!Utils.isLargeScreen()) {
                if (Utils.isCompactScreen()){
                    privacyPolicyTopText.setTextSize(20.0f);
                }
            }
        }

        TextView messageView = view.findViewById(2131362213);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox checkBox = view.findViewById(2131362118);

        Button acceptButton = view.findViewById(2131361817);
        View declineButton = view.findViewById(2131362232);

        // Accept starts with the same fixed hex tint and text color that the unchecked branch
        // below restores. It is restyled, not disabled.
        ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
        acceptButton.setTextColor(Color.parseColor("#8f8f8f"));
        Utils.sendAnalyticsAsync(IntroActivityBase.this, "Display Privacy Policy", new JSONObject());

        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked){
                ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(ContextCompat.getColor(this, 2131099775)));
                acceptButton.setTextColor(Color.WHITE);

            }else{
                ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                acceptButton.setTextColor(Color.parseColor("#8f8f8f"));
            }
        });
        // When this row exists, tapping anywhere on it toggles the box, which also fires the
        // checked-change listener above.
        View check_box_layout = view.findViewById(2131362121);
        if (check_box_layout != null) {
            check_box_layout.setOnClickListener(_v -> {
                IntroActivityBase.toggleCheckBox(checkBox, _v);
            });
        }
        View pointerArrow = view.findViewById(2131361994);

        acceptButton.setOnClickListener(_v -> {
            onAcceptClicked(checkBox, pointerArrow, _v);
        });
        declineButton.setOnClickListener(v1 -> {
            onDeclineClicked(v1);
        } );
        builder.setView(view);
        alertDialog = builder.create();

        // The layout is adjusted on show, because the measured sizes it reads are not ready before
        // the dialog is displayed.
        alertDialog.setOnShowListener(dialogInterface -> {
            adjustDialogLayout(view, checkBox, pointerArrow, dialogInterface);
        });

        alertDialog.setOnDismissListener(d -> {
            onDialogDismissed(d);
        });
        try {
            alertDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Lazily builds one Handler and caches it. A HandlerThread is created only when none exists,
     * and is started if it is not alive; getLooper waits until it is ready. If no looper is
     * obtained, it falls back to the calling thread's looper, then to the no-argument Handler
     * constructor. Any failure at that last step leaves handler null.
     */
    protected Handler getBackgroundHandler() {
        if (handler == null) {

            if (handlerThread == null && (handlerThread = new HandlerThread("introActivityBackgroundThread")).getState() != Thread.State.TERMINATED) {
                try {
                if (!handlerThread.isAlive()) {
                    handlerThread.start();
                }
                }catch (Exception e){}
            }

            Looper looper = null;
            try {
                looper = handlerThread.getLooper();
            } catch (Exception ignore) {
            }
            if (looper == null) {
                try {
                    looper = Looper.myLooper();
                } catch (Exception ignore) {
                }
            }
            if (looper != null) {
                handler = new Handler(looper);
            } else {
                try {
                    handler = new Handler();
                }catch (Exception e){}
            }
        }
        return handler;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog so its window does not outlive the activity.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        // quitSafely still runs tasks that are already due, such as the preference writes posted
        // on accept or decline, but drops delayed ones.
        if (handlerThread != null)
            handlerThread.quitSafely();
        binding.viewPager.removeAllViews();
        binding.viewPager.removeAllViewsInLayout();
        binding.viewPager.destroyDrawingCache();
        System.gc();
        super.onDestroy();
        ColorUtils.log("IntroActivityBase", "onDestroy");
    }
}
