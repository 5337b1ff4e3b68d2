/*
 * Shows a web page inside the app, with an editable address bar, back and forward buttons and a
 * small menu to open or share the current address. onCreate binds the views, sets up the WebView
 * and its two clients, then loads the address from the launching intent. The WebView client writes
 * the current address into the url field and calls updateUrlDisplay. That method either shows the
 * full address while the bar has focus or a short host with a lock image, and it also refreshes
 * the toolbar subtitle and the button tints. The keyboard layout listener drops focus from the bar
 * when the keyboard closes, which returns it to the short form.
 */
package com.prirara.chat.sms.presentation.browser;

import app.chat.adapter.SpinnerItemAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.SpinnerData;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.StyledDialog;
import app.core.StringUtils;

import app.ads.Presenter;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;

import app.utils.ColorUtils;

import app.ads.BaseSettingsActivity;

import app.text.spans.WeakDrawableSpan;

public class BrowserActivity extends BaseSettingsActivity {

    /**
     * Static flag read through isActive(); set true in onCreate and false in onDestroy, so it
     * reflects whether an instance of this screen is alive.
     */
    private static boolean isActive = false;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.urlInput)
    EditText mUrlInput;

    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.mail_main_shadow)
    View mShadow;

    @BindView(R.id.mail_bottom_shadow)
    View mBottomShadow;

    @BindView(R.id.mail_left_icons_layout)
    RelativeLayout mLeftIcons;

    @BindView(R.id.browser_back_button)
    ImageButton mBackButton;

    @BindView(R.id.browser_next_button)
    ImageButton mNextButton;

    @BindView(R.id.mail_more_button)
    ImageButton mMoreButton;

    @BindView(R.id.browser_url_layout)
    RelativeLayout mInputLayout;

    /**
     * Data of the launching intent; read once before super.onCreate so the inflation fallback can
     * use it, and read again after the views are bound.
     */
    private Uri inputUri;
    /**
     * Address of the page the WebView is on, kept in sync by onPageStarted, the SSL retry and the
     * store fallback; updateUrlDisplay, the reload check and the menu actions read it.
     */
    private String url;
    /**
     * Controls title handling: when it is false, the first title the WebView reports is not put in
     * the action bar. It becomes true after any title arrives, when the user submits a new
     * address, or when no title extra was given.
     */
    boolean settings;

    private String title;
    /**
     * Focus state of the address bar as seen at the last layout pass; the keyboard listener uses
     * it to tell that the keyboard just closed while the bar was focused.
     */
    private boolean isUrlFocused;

    /**
     * Runs on every global layout of the content view and estimates the keyboard height as the
     * part of the screen below the visible window frame.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = findViewById(android.R.id.content);
            if (root == null) return;

            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int screenHeight = root.getRootView().getHeight();

            // For example, with a root height of 2000 px and a visible bottom of 1800 px, the
            // estimate is 200 px. That is below the 15% threshold of 300 px, so the keyboard
            // counts as closed.
            int keypadHeight = screenHeight - r.bottom;

            // The 15% margin leaves room for navigation bars, so only a taller gap counts as an
            // open keyboard.
            if (keypadHeight <= screenHeight * 0.15) {
                // keyboard is closed
                if (isUrlFocused)
                    mUrlInput.clearFocus();
                // Clearing focus fires the bar's focus listener, which calls updateUrlDisplay and
                // shows the short host again; the flag is then re-read so the same close is not
                // handled twice.
                isUrlFocused = mUrlInput.hasFocus();
            } else {
                // keyboard is opened
                isUrlFocused = mUrlInput.hasFocus();
            }
        }
    };

    // Selects the whole URL text
    private void setupThemeEngine() {
        // Posted from the focus listener, so this runs only after updateUrlDisplay has replaced
        // the short host with the full address; selecting earlier would cover the old text.
        mUrlInput.setSelection(0, mUrlInput.getText().length());
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public ActivityInjector createPresenter() {
        // Builds the injector from the application component and an ActivityModule bound to this
        // activity.
        return ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
    }

    @Override
    protected void onToolbarColorChanged(int color) {
        super.onToolbarColorChanged(color);
        // Recolors the top and bottom shadows so they follow the new toolbar color.
        applyShadowColor(color);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the closing transition applies to this exit.
        overridePendingTransition(2130772020, 2130771981);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Tells the messenger screen it is no longer active before this screen marks itself
        // active.
        MessengerActivityBase.setActive(false);
        isActive = true;

        inputUri = getIntent().getData();
        // Set before super.onCreate so the opening transition applies when this activity appears.
        overridePendingTransition(2130771980, 2130772020);
        super.onCreate(savedInstanceState);

        try {
            // If inflation throws, the catch below hands the address to any app that can view it,
            // with request code 4001, and then closes this screen.
            setContentView(R.layout.activity_browser);
        } catch (Exception ignored) {
            // The layout could not be inflated: hand the link to another app
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(inputUri);
                startActivityForResult(i, 4001);
            } catch (Exception ignored1) {
            }
            finish();
            return;
        }

        ButterKnife.bind(this);

        setStatusBarDark(true);

        setFullscreen(false);

        applyDefaultTheme();

        View root = findViewById(android.R.id.content);
        // Removing before adding keeps a single registration of the keyboard listener even if
        // onCreate runs again for the same instance.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        root.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);

        applyShadowColor(getThemeColor());

        inputUri = getIntent().getData();

        getIntent().setAction(null);
        // Addresses containing the ads settings host start with settings true, so their titles go
        // straight to the action bar and the intent title is not used.
        if (inputUri != null)
            settings = inputUri.toString().contains("adssettings.google.com");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies have to be enabled per WebView, so this call is made for this view
        // specifically.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        mWebView.setWebViewClient(new WebViewClient() {

            private void refreshNavigation() {
                refreshNavigationButtons(BrowserActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                super.onPageFinished(view, loadedUrl);
                // Refreshes the address bar, subtitle and button tints once a page has finished
                // loading.
                refreshBrowserState(BrowserActivity.this);
            }

            @Override
            public void onPageStarted(WebView view, String loadedUrl, Bitmap favicon) {
                super.onPageStarted(view, loadedUrl, favicon);
                Uri loadedUri = Uri.parse(loadedUrl);
                String scheme = loadedUri.getScheme();
                // For a market address the page is handed to an external app and this screen
                // closes. If no app handles it, the catch rebuilds the address as a store web page
                // in the WebView instead.
                if (scheme.equals("market")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String url = loadedUrl;
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        String q = Uri.parse(loadedUrl).getQuery();
                        String id = loadedUri.getHost();
                        // This assigns the activity's url field, since the local url only lives
                        // inside the try. For example, host "details" with query "id=pkg" becomes
                        // the store path apps/details?id=pkg.
                        url = "http://play.google.com/store/apps/" + id + "?" + q;
                        view.loadUrl(url);
                        refreshBrowserState(BrowserActivity.this);
                    }
                } else {
                    url = loadedUrl;
                    refreshBrowserState(BrowserActivity.this);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String sslHost = url != null ? Uri.parse(url).getHost() : null;
                if (url != null && url.startsWith("https://") && !url.startsWith("https://www.")
                        && sslHost != null && sslHost.indexOf('.') > 0 && sslHost.indexOf('.') == sslHost.lastIndexOf('.')) {
                    handler.cancel();
                    url = "https://www." + url.substring("https://".length());
                    refreshBrowserState(BrowserActivity.this);
                    mWebView.loadUrl(url);
                } else {
                    handleSslError(BrowserActivity.this, handler);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the main thread for every resource, so the button refresh
                // is posted to the view to run on the UI thread.
                mWebView.post(this::refreshNavigation);
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                try {
                    Uri requestedUri = Uri.parse(requestUrl);
                    String scheme = requestedUri.getScheme();
                    if (scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(requestUrl));
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            String q = Uri.parse(requestUrl).getQuery();
                            String id = requestedUri.getHost();
                            view.loadUrl("http://play.google.com/store/apps/" + id + "?" + q);
                            return true;
                        }
                    }
                    if (scheme.startsWith("intent")) {
                        try {
                            Intent intent = Intent.parseUri(requestUrl, Intent.URI_INTENT_SCHEME);
                            // Web content may only start browsable activities
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            PackageManager pm = getPackageManager();
                            if (intent.resolveActivity(pm) != null) {
                                startActivity(intent);
                                return true;
                            }
                            // If no app resolves, the fallback address is tried first from the
                            // parsed extra, then by a regex over the raw link. The greedy (.+)
                            // takes everything up to the last ";end".
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl != null) {
                                view.loadUrl(fallbackUrl);
                                return true;
                            }
                            try {
                                Pattern pattern = Pattern.compile("browser_fallback_url=(.+);end");
                                Matcher matcher = pattern.matcher(requestUrl);
                                if (matcher.find())
                                    fallbackUrl = matcher.group(1);
                                if (fallbackUrl != null) {
                                    view.loadUrl(fallbackUrl);
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // As a last step, the package named in the intent is opened in the
                            // store app; if nothing handles that either, returning false lets the
                            // WebView load the link itself.
                            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            if (intent.resolveActivity(pm) != null) {
                                startActivity(intent);
                                return true;
                            }
                        } catch (Exception ignored) {
                        }
                        return false;
                    }
                    // Custom schemes such as mailto or tel go to an external app when one
                    // resolves; otherwise they fall through to the default handling.
                    if (!scheme.equals("http") && !scheme.equals("https")) {
                        PackageManager pm = getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(requestUrl));
                        if (intent.resolveActivity(pm) != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Throwable ignored) {
                }
                boolean result = super.shouldOverrideUrlLoading(view, requestUrl);
                // Refreshes the displayed address after the default decision, since url may have
                // changed in onPageStarted.
                refreshBrowserState(BrowserActivity.this);
                return result;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String titleText) {
                super.onReceivedTitle(view, titleText);
                // When settings is false, the first reported title is skipped, so a title passed
                // in the intent stays until the user starts browsing; every later title replaces
                // it.
                if (settings)
                    getSupportActionBar().setTitle(titleText);
                settings = true;
            }
        });

        mWebView.getSettings().setDomStorageEnabled(true);
        // Uses cached copies even when expired and goes to the network only when nothing is
        // cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        // Lets https pages load some http content according to the WebView's compatibility rules.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        setSupportActionBar(mToolbar);

        if (inputUri != null) {
            // url is set right after starting the load so the bar shows the address before
            // onPageStarted reports it.
            mWebView.loadUrl(inputUri.toString());
            url = inputUri.toString();
            updateUrlDisplay();
        }

        if (settings) {
            getSupportActionBar().setTitle("");
        } else {
            // The "title" extra is shown until the WebView has no back history, and
            // updateNavigationButtons restores it whenever that happens.
            title = getIntent().getStringExtra("title");
            if (title != null) {
                getSupportActionBar().setTitle(title);
            } else {
                settings = true;
                getSupportActionBar().setTitle("");
            }
        }

        // On focus, the full address is shown and then selected; on blur, the short host and icons
        // come back.
        mUrlInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                try {
                    mUrlInput.post(this::setupThemeEngine);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            updateUrlDisplay();
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no page history, the back button leaves the screen through onBackPressed.
        mBackButton.setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                onBackPressed();
            }
        });

        mNextButton.setOnClickListener(v -> {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        });

        mMoreButton.setOnClickListener(this::showBrowserMenu);

        final int navBarColor = getThemeColor();
        // Drops the alpha of the theme color so the bar backgrounds are opaque; for example
        // 0x80RRGGBB becomes 0xFFRRGGBB.
        int opaqueNavBarColor = Color.argb(0xff, Color.red(navBarColor), Color.green(navBarColor), Color.blue(navBarColor));
        mInputLayout.setBackgroundColor(opaqueNavBarColor);
        mLeftIcons.setBackgroundColor(opaqueNavBarColor);
        mMoreButton.setBackgroundColor(opaqueNavBarColor);

        mUrlInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Submitting unchanged text reloads the page. Other text is loaded as an address if it
            // matches the web URL pattern, and otherwise as a web search.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mUrlInput.getText().toString().equals(url)) {
                    // reload
                    mWebView.reload();
                } else {
                    settings = true;
                    String linkPrefixless = mUrlInput.getText().toString();
                    if (Patterns.WEB_URL.matcher(linkPrefixless).matches()) {
                        String finalLink = (linkPrefixless.startsWith("http") || linkPrefixless.startsWith("https")) ? linkPrefixless : "https://" + linkPrefixless;
                        mWebView.loadUrl(finalLink);
                    } else {
                        String finalLink = "https://www.google.com/search?q=" + Uri.encode(linkPrefixless);
                        mWebView.loadUrl(finalLink);
                    }
                }
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus may return null; the resulting exception is caught and the
                    // keyboard is left as it is.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignored) {

                }
                return true;
            }
            return false;
        });

        try {
            // Treats the toolbar's second child as the title view and makes it smaller and 2dp
            // higher; if the layout differs, the cast or lookup throws and the toolbar is left
            // unchanged.
            TextView mTitle = (TextView) mToolbar.getChildAt(1);
            mTitle.setTextSize(13);
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) mTitle.getLayoutParams();
            layoutParams.topMargin = (int) -StringUtils.dpToPx(this, 2);
            mTitle.requestLayout();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag and removes the keyboard listener, so the root view no longer
        // calls into this destroyed instance.
        isActive = false;
        View root = findViewById(android.R.id.content);
        root.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, and the item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the overflow popup on every call and sizes it from measured views, because the list
     * has not been laid out yet.
     */
    public void showBrowserMenu(View v) {
        if (this.popupMenu != null && this.popupMenu.isShowing()) {
            this.popupMenu.dismiss();
        }

        if (v == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View root = inflater.inflate(R.layout.spinner_list, null);
        ListView lv = root.findViewById(R.id.spinnerList);
        root.measure(0, 0);
        if (getThemeColor() != 0) {
            lv.setBackgroundColor(getThemeColor());
        }
        int baseW = root.getMeasuredWidth();
        int baseH = root.getMeasuredHeight();
        setupBrowserMenuList(lv);

        View root2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.spinner_item_styled, null);
        TextView textView = root2.findViewById(R.id.item_text);
        ImageView imageView = root2.findViewById(R.id.item_icon);
        textView.setText(R.string.browser);
        imageView.setImageResource(R.drawable.ic_open);

        root2.measure(0, 0);
        // Width is the larger of the list's measured width and one row plus four 8dp gaps. Height
        // fits the two rows plus three 8dp gaps (top padding, one divider, bottom padding), plus
        // the anchor's height. At 3x density, 40 px rows give 2×40 + 3×24 = 152 px before the
        // anchor.
        baseW = Math.max(baseW, root2.getMeasuredWidth() + (int) StringUtils.dpToPx(this, 8) * 4);
        baseH = Math.max(baseH, (root2.getMeasuredHeight() * 2) + ((int) StringUtils.dpToPx(this, 8) * 3)) + v.getMeasuredHeight();

        this.popupMenu = new PopupWindow(root, baseW, baseH);
        this.popupMenu.setFocusable(true);
        this.popupMenu.setOutsideTouchable(true);
        this.popupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background drawable is needed for outside touches to dismiss the popup.
        this.popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Anchored to the bottom right of the window and raised by the anchor's height.
        this.popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, v.getMeasuredHeight());
    }

    /**
     * Static helpers let the anonymous WebView client call back into this activity through an
     * explicit reference.
     */
    private static void handleSslError(BrowserActivity mBrowserActivity, SslErrorHandler handler) {
        mBrowserActivity.showSslErrorDialog(handler);
    }

    private static void refreshBrowserState(BrowserActivity mBrowserActivity) {
        mBrowserActivity.updateUrlDisplay();
    }

    private static void refreshNavigationButtons(BrowserActivity mBrowserActivity) {
        mBrowserActivity.updateNavigationButtons();
    }

    public static boolean isActive() {
        return isActive;
    }

    private void applyShadowColor(int color) {
        final int STEPS = 3;

        // mShadow is null until the views are bound, so a color change that arrives earlier does
        // nothing.
        if (mShadow != null) {
            // Both gradients start at alpha 255/3 = 85 and fade to fully transparent.
            final int alpha = (255 / STEPS);
            if (color != 0) {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                // Lowers the brightness by 0.2 of the full range, so the shadow is a darker shade
                // of the toolbar color.
                hsv[2] -= 0.2f;
                int darker = Color.HSVToColor(hsv);
                int opaque = Color.argb(alpha, Color.red(darker), Color.green(darker), Color.blue(darker));
                int transparent = Color.argb(0x0, Color.red(opaque), Color.green(opaque), Color.blue(opaque));
                int[] drawableColors = new int[]{opaque, transparent};
                int[] drawableColorsBottom = new int[]{transparent, opaque};
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, drawableColors);
                GradientDrawable gdb = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, drawableColorsBottom);
                mShadow.setBackground(gd);
                mBottomShadow.setBackground(gdb);
            } else {
                mShadow.setBackgroundResource(R.drawable.action_bar_shadow);
                mBottomShadow.setBackgroundResource(R.drawable.action_bar_shadow_flipped);
            }
        }
    }

    private void onBrowserMenuItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.popupMenu != null && this.popupMenu.isShowing()) {
            this.popupMenu.dismiss();
        }
        Intent intent = new Intent();
        // Position 0 opens the current address in another app; position 1 shares it as plain text.
        // This matches the order of the entries in setupBrowserMenuList.
        if (position == 0) {
            Uri uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Shows a toast when no installed app can handle the intent.
            StringUtils.showToast(this, R.string.error_no_intent_activity);
        }
    }

    private static void onSslProceedClicked(SslErrorHandler handler, DialogInterface dialog, int which) {
        handler.proceed();
    }

    private static void onSslCancelClicked(SslErrorHandler handler, DialogInterface dialog, int which) {
        handler.cancel();
    }

    private static void setButtonEnabledState(Button button, CompoundButton buttonView, boolean isChecked) {
        button.setEnabled(isChecked);
    }

    private void showSslErrorDialog(final SslErrorHandler handler) {
        // No dialog is shown while the activity is finishing.
        if (isFinishing())
            return;
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.unsafe_link_warning, null);
        CheckBox toggle = layout.findViewById(R.id.toggle_understood);
        try {
            this.dialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getThemeColor())
                    .setTitle("")
                    .setMessage(R.string.sslerror_message)
                    .setView(layout)
                    .setPositiveButton(R.string.yes, (di, which) -> onSslProceedClicked(handler, di, which))
                    .setNegativeButton(R.string.no, (di, which) -> onSslCancelClicked(handler, di, which))
                    .show();
        } catch (Exception ignored) {
        }

        // The proceed button stays disabled until the user ticks the acknowledgement checkbox.
        Button negative = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(Color.GRAY);
        final Button positive = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setEnabled(false);

        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> setButtonEnabledState(positive, buttonView, isChecked));
    }

    private void updateUrlDisplay() {
        // Right now data represents the URL
        String data = url;
        boolean isSecure = data != null && data.startsWith("https");
        Uri uri = Uri.parse(url != null ? url : "");
        // if the text has a host use it
        if (uri.getHost() != null)
            data = uri.getHost().replace("www.", "");
        final String shortenedDomain = data;
        // The two leading spaces give the lock image a character to replace: the span covers index
        // 0 to 1.
        data = "  " + data;
        final String displayData = data;

        // While focused, the bar shows the raw address and hides the side icons so the user edits
        // the full text.
        if (mUrlInput.hasFocus()) {
            mUrlInput.setTextColor(ContextCompat.getColor(this, R.color.black_icons));
            mUrlInput.setText(url);
            mLeftIcons.setVisibility(View.GONE);
            mMoreButton.setVisibility(View.GONE);
            mUrlInput.setFadingEdgeLength(0);
        } else {
            mUrlInput.setTextColor(ContextCompat.getColor(this, R.color.quantum_grey700));
            if (isSecure) {
                android.text.SpannableString primary = new android.text.SpannableString(displayData);
                Drawable d = getResources().getDrawable(R.drawable.ic_button_lock);
                d.mutate();
                int accentColor = ContextCompat.getColor(this, R.color.url_lock_tint);
                accentColor = ColorUtils.adjustToBackground(accentColor, getThemeColor());
                DrawableCompat.setTint(d, accentColor);
                int dw = d.getIntrinsicWidth();
                int dh = d.getIntrinsicHeight();
                int fontSize = (int) mUrlInput.getTextSize();
                int length;
                if (dw > 0 && dh > 0) {
                    // The lock keeps its aspect ratio at the text size. For example, a 24×24
                    // drawable with 42 px text gives length 42, paddings of 10, and bounds (5,
                    // 5+offset, 32, 32+offset).
                    length = dh * fontSize / dw;
                } else {
                    length = fontSize;
                }
                int horizontalPadding = fontSize / 4;
                int verticalPadding = length / 4;
                int offset = Math.round(StringUtils.dpToPx(this, 1.5f));
                d.setBounds(horizontalPadding / 2, verticalPadding / 2 + offset,
                        fontSize - horizontalPadding,
                        length - verticalPadding + offset);
                try {
                    primary.setSpan(new WeakDrawableSpan(d), 0, 1, 18 /*Spanned.SPAN_INCLUSIVE_INCLUSIVE*/);
                    mUrlInput.setText(primary, TextView.BufferType.SPANNABLE);
                } catch (Exception e) {
                    mUrlInput.setText(shortenedDomain);
                    e.printStackTrace();
                }
            } else {
                mUrlInput.setText(shortenedDomain);
            }
            mLeftIcons.setVisibility(View.VISIBLE);
            mMoreButton.setVisibility(View.VISIBLE);
        }

        updateNavigationButtons();

        // The subtitle repeats the same lock layout, but with a fixed 13dp size, a 2dp offset and
        // a different tint.
        if (isSecure) {
            android.text.SpannableString primary = new android.text.SpannableString(displayData);
            Drawable d = getResources().getDrawable(R.drawable.ic_button_lock);
            d.mutate();
            int lockColor = ContextCompat.getColor(this, R.color.mail_sending_icon_tint);
            DrawableCompat.setTint(d, lockColor);
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            int fontSize = (int) StringUtils.dpToPx(this, 13);
            int length;
            if (dw > 0 && dh > 0) {
                length = dh * fontSize / dw;
            } else {
                length = fontSize;
            }
            int horizontalPadding = fontSize / 4;
            int verticalPadding = length / 4;
            int offset = Math.round(StringUtils.dpToPx(this, 2));
            d.setBounds(horizontalPadding / 2, verticalPadding / 2 + offset,
                    fontSize - horizontalPadding,
                    length - verticalPadding + offset);
            try {
                primary.setSpan(new WeakDrawableSpan(d), 0, 1, 18 /*Spanned.SPAN_INCLUSIVE_INCLUSIVE*/);
                getSupportActionBar().setSubtitle(primary);
            } catch (Exception e) {
                getSupportActionBar().setSubtitle(shortenedDomain);
                e.printStackTrace();
            }
        } else {
            getSupportActionBar().setSubtitle(shortenedDomain);
        }
    }

    private void updateNavigationButtons() {
        // The back button is always tinted as active, because with no history it still leaves the
        // screen. The forward button is greyed when there is nothing to go forward to.
        ImageViewCompat.setImageTintList(mBackButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.mail_sending_icon_tint)));
        if (mWebView.canGoForward()) {
            ImageViewCompat.setImageTintList(mNextButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.mail_sending_icon_tint)));
        } else {
            ImageViewCompat.setImageTintList(mNextButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.quantum_grey600)));
        }

        // Back at the start of the history, the title passed in the intent is restored.
        if (!mWebView.canGoBack() && title != null)
            getSupportActionBar().setTitle(title);
    }

    protected void setupBrowserMenuList(ListView listView) {
        Context listContext = this;
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight((int) StringUtils.dpToPx(this, 8));
        int padding = (int) StringUtils.dpToPx(this, 8);
        listView.setPadding(padding, padding, padding, padding);

        // The order of these entries sets the positions that onBrowserMenuItemClicked switches on:
        // 0 opens the address, 1 shares it.
        SpinnerData[] data = new SpinnerData[]{
                new SpinnerData(this, R.string.browser, R.drawable.ic_open),
                new SpinnerData(this, R.string.messenger_share, R.drawable.ic_menu_share),
        };
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(listContext, true, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, v, position, id) -> onBrowserMenuItemClicked(view, v, position, id));
    }
}
