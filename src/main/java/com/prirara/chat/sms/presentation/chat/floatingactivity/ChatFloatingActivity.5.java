package com.prirara.chat.sms.presentation.chat.floatingactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.adapter.EmojiAdapter;
import app.chat.adapter.StickerAdapter;
import app.chat.thread.ChatScreenView;
import app.core.DisplayUtils;
import app.core.StyledDialog;
import app.core.Utils;
import app.di.ActivityInjector;
import app.disposables.Subscription;
import app.giphy.GiphyGridView;
import app.messaging.AppServices;
import app.observers.ResultObserver;
import app.text.spans.ScrapingWebView;
import app.utils.Logger;
import butterknife.BindView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import java.util.ArrayList;
import java.util.Date;
import presentation.chat.BaseChatPresenter;
import ui.listeners.OnPanelSelectListener;

/**
 * Chat screen activity of Chat. It contains list of messages with composer
 */
@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements
        ChatScreenView {

    @BindView
    RelativeLayout mChatLayout;
    @BindView
    RelativeLayout mContentView;
    @BindView
    EditText mEmojiSearchEditText;
    @BindView
    TextView mFastAnswer1;
    @BindView
    TextView mFastAnswer2;
    @BindView
    TextView mFastAnswer3;
    @BindView
    TextView mNoReplyText;
    @BindView
    LinearLayout mNotifierLayout;
    @BindView
    View mShadow;
    @BindView
    RelativeLayout mSpinningLoader;
    @BindView
    ImageButton mTileDeleteButton;
    @BindView
    RelativeLayout mTileDeleteLayout;
    @BindView
    ImageButton mTileSendButton;
    @BindView
    RelativeLayout mTileSendLayout;
    @BindView
    ImageButton mTileShareButton;
    @BindView
    RelativeLayout mTileShareLayout;
    @BindView
    RelativeLayout mTileShareOverlay;
    private ArrayList mPendingMessages;
    private ArrayList pendingMessages2;
    /**
     * States
     */
    private boolean homePressed;
    private Handler handler;
    private ActivityInjector chatViewModel;
    /**
     * UI dialogs
     */
    private AlertDialog alertDialog;
    private GiphyGridView composerPresenter;
    private StickerAdapter helperHolder;
    private EmojiAdapter attachmentHandler;
    private Parcelable listLayoutState;
    private int chatHeight;
    private ProgressDialog progressDialog2;
    private Date startDate;
    /**
     * Fast Answer
     */
    private boolean fastAnswersDisabled;
    private boolean hasExpandableMessage;
    private boolean isFinishRequested;
    private String[] fastReplies = new String[3];
    private boolean hasShownReplies;
    private OnPanelSelectListener.PanelType currentMediaType = OnPanelSelectListener.PanelType.EMOJI;
    private boolean isEmojiVisible = true;

    private int lastPosition;

    /**
     * Hands the thread to FloatingChatService. If home was pressed, the activity only finishes and
     * starts no service, so "home_pressed" is always false in the intent.
     */
    private void startChatHead(final ThreadModel thread, final boolean fromWidget) {
        if (homePressed) {
            this.finish();
            return;
        }
        Intent intent = new Intent(this, FloatingChatService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("thread", thread);
        intent.putExtra("height", chatHeight);
        intent.putExtra("home_pressed", homePressed);
        intent.putExtra("active", fromWidget);
        // When the thread has an expandable message, the service gets no "fast_replies" extra at
        // all.
        if (!hasExpandableMessage) {
            intent.putExtra("fast_replies", fastReplies);
        }
        // A failure to start the service is printed and swallowed, and the activity continues.
        try {
            // Android 8.0+ requires the service to be started in the foreground
            if (Build.VERSION.SDK_INT >= 26) {
                Logger.logInfo("ChatFloatingActivity",
                        "ForegroundService: FloatingChatService startChatHeadService");
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Listener setters
     */

    static void setInputMode(ChatFloatingActivity chatActivity,
                             OnPanelSelectListener.PanelType panelType) {
        // These static setters write private fields directly without checks, and null is stored as
        // given.
        chatActivity.currentMediaType = panelType;
    }

    static void setUiHandler(ChatFloatingActivity chatActivity, Handler handler) {
        chatActivity.handler = handler;
    }

    static void setPresenterHolder(ChatFloatingActivity chatActivity,
                                   EmojiAdapter presenterHolder) {
        chatActivity.attachmentHandler = presenterHolder;
    }

    static void setHelperHolder(ChatFloatingActivity chatActivity, StickerAdapter helperHolder) {
        chatActivity.helperHolder = helperHolder;
    }

    static void setPopupHolder(ChatFloatingActivity chatActivity,
                               GiphyGridView composerPresenter) {
        chatActivity.composerPresenter = composerPresenter;
    }

    /**
     * A colour of 0 means no colour was given and falls back to the drawable resource. Fully
     * transparent black therefore also takes this path.
     */
    private void setShadowColor(int backgroundColor) {
        GradientDrawable shader = null;
        if (backgroundColor != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            // Darkens by lowering HSV value by 0.2, clamped at 0. For example, 0.5 becomes 0.3 and
            // 0.15 becomes 0.
            if (hsv[2] > 0.2f) {
                hsv[2] -= 0.2f;
            } else {
                hsv[2] = 0.0f;
            }
            int topColor = Color.HSVToColor(hsv);
            // Alpha 85 of 255 gives the top of the shadow about one third opacity.
            topColor = Color.argb(85, Color.red(topColor), Color.green(topColor),
                    Color.blue(topColor));
            // The bottom keeps the top's RGB with alpha 0, so the fade stays in the same hue
            // instead of passing through transparent black.
            int bottomColor = Color.argb(0, Color.red(topColor), Color.green(topColor),
                    Color.blue(topColor));
            int[] colors = new int[]{
                    topColor,
                    bottomColor
            };
            shader = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            int[] colors2 = new int[]{
                    bottomColor,
                    topColor
            };
            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
        } else {
            if (mShadow != null) {
                mShadow.setBackgroundResource(2131230852);
            }
            return;
        }
        // mShadow may not be bound, so both branches check for null before applying the
        // background.
        if (mShadow != null) {
            mShadow.setBackground(shader);
        }
    }

    /****************
     * Tile Methods
     *****************/
    private void animateTileToward(ImageButton tileBeingDragged, float scale1, float scale2,
                                   float centerX, float centerY) {
        // Does nothing while the share overlay is gone, so drags outside tile mode never resize
        // tiles.
        if (mTileShareOverlay.getVisibility() == View.GONE) {
            return;
        }

        // Get the target layout of the dragged tile.
        View targetButton;
        // The target is matched by button. Any button other than delete or send is treated as
        // share.
        if (tileBeingDragged.equals(mTileDeleteButton)) {
            targetButton = mTileDeleteLayout;
        } else if (tileBeingDragged.equals(mTileSendButton)) {
            targetButton = mTileSendLayout;
        } else {
            targetButton = mTileShareLayout;
        }

        final int[] locationArray = new int[2];
        targetButton.getLocationOnScreen(locationArray);
        // The target x is the screen x of the target layout's centre, but the target y is fixed at
        // 30dp above the bottom of the share overlay. It is not taken from the target's own
        // position.
        final float targetCenterX = locationArray[0] + (targetButton.getWidth() / 2);
        final float targetCenterY =
                mTileShareOverlay.getHeight() - Utils.dpToPx(this,
                        30);
        // scale1 and scale2 act as the pointer's current x and y, and centerX and centerY as its
        // starting point. Scale is the fraction of the starting distance covered so far: starting
        // 200px away and now 50px away gives (200 - 50) / 200 = 0.75.
        final double initialDistance =
                Math.sqrt(Math.pow((targetCenterX - centerX), 2) + (Math.pow((targetCenterY - centerY), 2)));
        final double finalDistance =
                Math.sqrt(Math.pow((targetCenterX - scale1), 2) + (Math.pow((targetCenterY - scale2), 2)));

        //this is a linear approach based on a percentage of the users drag
        double scale;
        // A zero starting distance counts as fully arrived (1). Moving away from the target makes
        // the fraction negative, which is clamped to 0.
        if (initialDistance > 0) {
            scale = (initialDistance - finalDistance) / initialDistance;
        } else {
            scale = 1;
        }
        if (scale < 0) {
            scale = 0;
        }

        // Resize the tile that is being dragged
        ViewGroup.LayoutParams params = tileBeingDragged.getLayoutParams();
        // The tile grows linearly from 40dp at scale 0 to the full screen size at scale 1. For
        // example, with a 1080px screen and 40dp = 120px, scale 0.5 gives 120 + 0.5 * 960 = 600px.
        int sizeDifference = (int) Utils.getScreenSize(this) - (int) Utils.dpToPx(this, 40);
        params.width = params.height = (int) (Utils.dpToPx(this, 40) + (scale * sizeDifference));

        tileBeingDragged.setLayoutParams(params);


        // The two tiles not being dragged go through resizeButton on every move.
        if (tileBeingDragged.equals(mTileDeleteButton)) {
            Logger.logDebug("ChatFloatingActivity", "Direction: Towards delete button");
            resizeButton(mTileSendButton);
            resizeButton(mTileShareButton);
        } else if (tileBeingDragged.equals(mTileSendButton)) {
            Logger.logDebug("ChatFloatingActivity", "Direction: Towards send button" +
                    "\nInitial: " + initialDistance + "" +
                    "\nFinal: " + finalDistance);
            resizeButton(mTileDeleteButton);
            resizeButton(mTileShareButton);
        } else if (tileBeingDragged.equals(mTileShareButton)) {
            Logger.logDebug("ChatFloatingActivity", "Direction: Towards share button" +
                    " Initial: " + initialDistance + "" +
                    "\nFinal: " + finalDistance);
            resizeButton(mTileSendButton);
            resizeButton(mTileDeleteButton);
        }
    }

    private boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Without a presenter this reports true. Otherwise it mirrors isTypingVisible.
     */
    private boolean isChatReady() {
        if (mChatPresenter != null) {
            return mChatPresenter.isTypingVisible();
        }
        return true;
    }

    /**
     * Returns true when no image message has a media URL, including for an empty list. Once one is
     * found, the result is true only if the list holds at most one item.
     */
    private boolean hasNoMediaImages() {
        boolean hasImageMessage = true;
        for (Object messageModel : getMessagesView().R0()) {
            if (messageModel instanceof MessageModel.Image) {
                if (((MessageModel.Image) messageModel).getMediaUrl() != null) {
                    hasImageMessage = getMessagesView().R0().size() <= 1;
                    break;
                }
            }
        }
        return hasImageMessage;
    }

    /**
     * Acts only while emoji search is active. Focus moves back to the input before the search tab
     * collapses to height 0.
     */
    private void clearSearchFocus() {
        if (isEmojiSearchActive) {
            isEmojiSearchActive = false;
            this.mEmojiSearchEditText.clearFocus();
            this.mInput.getInputEditText()
                    .requestFocus();
            animateHeight(this.mSearchTab, 0, false);
        }
    }

    private void noOp() {

    }

    /**
     * Slides the notifier out only when it is visible or the flag forces it. The input is re-shown
     * only when that animation ends, while the no-reply text hides at once in both paths.
     */
    private void hideNotifier(boolean hideIfInputVisible) {
        if (mNotifierLayout.getVisibility() == View.VISIBLE || hideIfInputVisible) {
            int duration = 300;

            Animation slideDown = AnimationUtils.loadAnimation(this,
                    2130772018);
            slideDown.setDuration(duration);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNotifierLayout.setVisibility(View.GONE);
                    showInputAnimated(ChatFloatingActivity.this);
                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mNotifierLayout.startAnimation(slideDown);
        } else {
            setProgressVisible(false);
        }
        mNoReplyText.setVisibility(View.GONE);
        mInput.m0(false);
    }

    @Override
    public void updateComposerState(boolean isReady) {
        this.resetInputState();
        // The segment count and error code are read from AppServices at the time of the call.
        int smsSegmentCount = AppServices.getInstance().getSmsSegments();
        int errorCode = AppServices.getInstance().getErrorCode();
        this.mInput.Q(isReady, smsSegmentCount, errorCode);
    }

    @Override
    public void showEmojiSearch() {
        int searchHeight = getResources().getDimensionPixelSize(2131166734);
        if (isPortrait()) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
            // In portrait, the chat layout drops its ABOVE rule and takes a fixed 110dp bottom
            // margin. Landscape layout is left as is.
            layoutParams.bottomMargin = (int) Utils.dpToPx(this, 110.0F);
            layoutParams.removeRule(RelativeLayout.ABOVE);
            mChatLayout.requestLayout();
        }
        animateHeight(mSearchTab, searchHeight, false);
    }

    /*
     * Events
     */

    @Override
    public void onDateChanged(Date date) {

    }

    @Override
    public void showResetDialog() {
        // Any dialog still showing is dismissed first, so the field holds only the newest one.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        alertDialog = new StyledDialog.Builder(this)
                .setPendingLevel(getPendingLevel())
                .setTitle(null)
                .setMessage(2131886131)
                .setPositiveButton(2131888741, (dialogue, which) -> this.onDialogAccepted(dialogue,
                        which))
                .setNegativeButton(2131887792, null)
                .show();
    }

    @Override
    public void hideProgressWithMessage(String errorMessage) {
        // The progress dialog is dismissed even without a message. The toast is skipped for a null
        // or empty message or a finishing activity, and any exception from it is swallowed.
        if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
            this.progressDialog2.dismiss();
        }
        if (errorMessage != null && !errorMessage.isEmpty()) {
            try {
                if (this.isFinishing()) {
                    return;
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void hideLoader() {
        mSpinningLoader.setVisibility(View.GONE);
    }

    @Override
    public void onComposerReady() {

    }

    @Override
    public void onCountUpdated(int count) {

    }

    /*
     * FastMessage
     */
    @Override
    public void showFastReplies(String r1, String r2, String r3) {
        String inputText = mInput.getInputEditText()
                .getText()
                .toString();
        boolean isBlonk = (inputText == null || inputText.isEmpty());
        if (!this.isReplyBlocked && this.mChatPresenter != null && isBlonk) {
            // With emoji visible, the replies also go to the messages view. If Z0 is true, the
            // method returns before the three labels and fastReplies are updated.
            if (this.isEmojiVisible) {
                this.fastAnswersDisabled = true;
                if (this.getMessagesView() != null && this.getMessagesView().Z0()) {
                    return;
                }
                this.getMessagesView().A1(r1, r2, r3);
                if (!this.hasShownReplies) {
                    this.jumpToNewestLater(this.getMessagesList(mChatPresenter.isWhatsAppGroup() ? 0 : 1));
                }
            }
            mFastAnswer1.setText(r1);
            mFastAnswer2.setText(r2);
            mFastAnswer3.setText(r3);
            // These values are what startChatHead passes on as "fast_replies".
            fastReplies[0] = r1;
            fastReplies[1] = r2;
            fastReplies[2] = r3;
        }
    }

    @Override
    public void onNewMessageReceived() {
        mChatPresenter.notifyNewMessage(true);
    }

    @Override
    public void loadTilePreview(JsonObject url, String s2) {
        ScrapingWebView scrapingView = new ScrapingWebView(this, this.mLocationHelper,
                new Gson(), url, s2);
        this.pendingMessages2.add(scrapingView);
        String providerName = url
                .F("provider")
                .getAsString();
        if (providerName.equals("custom_provider")) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The custom provider's view is attached 500px below the screen height with alpha 0.
            // It loads inside the layout without ever being visible. Views from other providers
            // are never added to the layout.
            int proportionalHeight =
                    (int) DisplayUtils.getScreenHeight(this) + 500;
            params.topMargin = proportionalHeight;
            scrapingView.setLayoutParams(params);
            scrapingView.setAlpha(0.0f);
            this.mContentView.addView(scrapingView);
        }
        scrapingView.setOnDataParseListener(new ScrapingWebView.DataListener() {
            @Override
            public void onDataParsed(TileModel tile, final String source) {
                // Parse results are handed to the UI thread. A null presenter means the activity
                // has been torn down, and the result is dropped. The tile is forwarded with s2,
                // and the callback's source argument is ignored.
                runOnUiThread(() -> {
                    if (mChatPresenter == null) {
                        return;
                    }
                    mChatPresenter.onMagicCardResult(tile, s2);
                    getPendingMessages(ChatFloatingActivity.this).remove(scrapingView);
                });
            }

            @Override
            public void onPageFinished2() {
                // The finished page's view is removed from its parent, if it has one. Views that
                // were never attached are left untouched.
                ChatFloatingActivity.this.runOnUiThread(() -> {
                    if (scrapingView != null && scrapingView.getParent() != null && scrapingView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) scrapingView.getParent()).removeView(scrapingView);
                    }
                });
            }
        });
    }

    @Override
    public void scrollToMessage(String id) {
        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // looper thread. The 50 ms delay runs before the scroll.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure activity is still active.
                        if (mChatPresenter == null) return;

                        mMessagesList.W1(id);
                        mMessagesList.post(() -> {
                            if (mChatPresenter == null) return;
                            // A list that cannot scroll either way stacks from the end, so short
                            // conversations sit at the bottom. A scrollable list stacks from the
                            // top.
                            boolean forceScroll = mMessagesList.canScrollVertically(1) ||
                                    mMessagesList.canScrollVertically(-1);
                            mMessagesList.setStackFromEnd(!forceScroll);
                        });
                    }
                });
            }
        }, 50);
    }

    @Override
    public void clearMessages() {
        // Exceptions while clearing are logged and swallowed, leaving the list as it was.
        try {
            this.getMessagesView()
                    .s0();
            this.getMessagesView()
                    .notifyDataSetChanged();
        } catch (Exception ignore) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: Chat Cleared");
            ignore.printStackTrace();
        }
    }

    @Override
    public void resetComposer() {
        mInput.O();
    }

    @Override
    public void onChatRefreshed() {

    }

    @Override
    public void shareLocation() {
        this.mChatPresenter.notifyScroll(false, false);
        this.mChatPresenter.prepareLocationRequest();
        LocationModel.LocationChangeListener listener = new LocationModel.LocationChangeListener() {
            @Override
            public void onLocationUpdated(double latitude, double longitude) {
                if (mChatPresenter != null) {
                    mChatPresenter.sendLocation();
                }
            }

            @Override
            public void removeCallback() {
                ChatFloatingActivity.this.mLocationHelper
                        .removeUpdates();
            }

            @Override
            public void onShare(String address, String geo) {

            }
        };

        // Whatever the permission or GPS path, the listener sends the location only while a
        // presenter still exists.
        LocationModel.LocationStatus status = LocationModel.getLocationStatus(this);
        if (status == LocationModel.LocationStatus.PERMISSION_DENIED) {
            // When neither location permission would show a rationale, the app details settings
            // screen is opened instead of asking again. The message is shown first, and again if
            // no activity handles the settings intent.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.ACCESS_COARSE_LOCATION")) {
                try {
                    Utils.showMessage(this, 2131887208);
                } catch (Exception ignore) {}
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                try {
                    this.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    try {
                        Utils.showMessage(this, 2131887208);
                    } catch (Exception ignore) {}
                }
            } else {
                permissionHelper.request(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new ResultObserver() {
                            @Override public void onSubscribe(Subscription d) { }
                            // Each result is cast to Boolean. Errors are ignored, so a failed
                            // request does nothing, and only a true result goes on to request GPS.
                            @Override public void onNext(Object t) { handlePermission((Boolean) t); }
                            @Override public void onError(Throwable e) { }
                            @Override public void onComplete() { }

                            public void handlePermission(Boolean permission) {
                                if (permission) {
                                    ChatFloatingActivity.this.mLocationHelper
                                            .requestGpsWithListener(
                                                    ChatFloatingActivity.this, listener);
                                }
                            }
                        });
            }
        } else if (status == LocationModel.LocationStatus.GPS_OFF) {
            // With GPS off, the GPS request is made with the same listener. In every other state
            // the location is fetched directly.
            this.mLocationHelper.requestGpsWithListener(this,
                    listener);
        } else {
            this.mLocationHelper.getLocation(listener);
        }
    }

    @Override
    public void closeChat() {
        this.finish();
    }

    @Override
    public void showSendError(Throwable error, boolean sms) {
        if (isFinishing()) {
            return;
        }
        try {
            if (sms) {
                // The SMS status code is the error's message. "1" gets its own text, and any other
                // value, including null, is formatted into the generic text.
                String statusCode = error.getMessage();
                String errorMessage;
                if ("1".equals(statusCode)) {
                    errorMessage = getString(2131887128);
                } else {
                    errorMessage = String.format(getString(2131887129),
                            statusCode);
                }
                Utils.showShortMessage(this,
                        errorMessage);
            } else {
                Utils.showMessage(this, 2131888655);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public int getScreenMode() {
        return 0;
    }

    @Override
    public void resendMessage(MessageModel messageModel) {
        ArrayList messages =
                this.getMessagesView().M0(messageModel);
        // If M0 returns an empty list, the given message is resent on its own. The returned list
        // must be mutable.
        if (messages.size() == 0) {
            messages.add(0, messageModel);
        }
        this.mChatPresenter.resendMessages(messages);
    }

    @Override
    public void onContactAdded(ContactModel contact) {

    }

    @Override
    public void onContactSelected(ContactModel contacts) {

    }

    @Override
    public void setComposerText(String text) {
        // A null text leaves the current input unchanged.
        if (text != null) {
            this.mInput.getInputEditText()
                    .setText(text);
        }
        // The "message" extra is consumed once and removed, so later calls do not reapply it. When
        // present and non-empty, it overrides the text argument and puts the cursor at the end.
        String intentMessage = getIntent()
                .getStringExtra("message");
        getIntent().removeExtra("message");
        if (intentMessage != null && intentMessage.length() > 0) {
            this.mInput.getInputEditText()
                    .setText(intentMessage);
            this.mInput.getInputEditText()
                    .setSelection(intentMessage.length());
        }
    }

    @Override
    public void onPositionChanged(int pos) {

    }

    @Override
    public void selectMessage(MessageModel message) {
        if (message == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mMessagesList.getLayoutManager();
        if (layoutManager != null) {
            // The list's layout state is captured before the presenter handles the selection.
            this.listLayoutState = layoutManager.onSaveInstanceState();
        }
        if (this.mChatPresenter != null) {
            this.mChatPresenter.selectMessage(message, true);
        }
    }

    @Override
    public void onSettingsChanged() {

    }

    @Override
    public void onChatUpdated() {

    }

    @Override
    public void displayMessages() {
        // Returns without touching the list when there is no presenter, no thread, or the thread
        // has no messages, so any rows already shown stay.
        BaseChatPresenter presenter = mChatPresenter;
        if (presenter == null) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: mChatPresenter == null");
            return;
        } else if (presenter.currentThread == null) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: mChatPresenter.mThread == null");
            return;
        } else if (presenter.currentThread.getMessages().size() == 0) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: mChatPresenter.mThread.getAndroidThreads().size() == 0");
            return;
        }
        getMessagesView().s0();
        getMessagesView().notifyDataSetChanged();
        setMessages(mChatPresenter.getCurrentThread().getMessages());

        onChatHidden();
        // Runs after layout. If the list was stacking from the end and its content fits, it is
        // scrolled to the bottom first. Stack-from-end is then set exactly when the list cannot
        // scroll.
        mMessagesList.post(() -> {
            if (mChatPresenter == null) return;
            boolean forceScroll = mMessagesList.canScrollVertically(1) ||
                    mMessagesList.canScrollVertically(-1);
            if (mMessagesList.getStackFromEnd() && !forceScroll) {
                scrollListToBottom(mMessagesList);
            }
            mMessagesList.setStackFromEnd(!forceScroll);
        });

        // Any exception from this final log line is swallowed.
        try {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: Displayed == " + mChatPresenter.currentThread.getMessages().size());
        } catch (Exception e) {
        }
    }
}
