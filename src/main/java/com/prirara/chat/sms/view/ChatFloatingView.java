/*
 * Shows one conversation thread as a floating card. The card holds the thread's first message in a
 * one-item message list, up to three quick-answer buttons, and a toolbar with a small menu. The
 * constructor inflates and binds the layout. bindThread must run next: it stores the dismiss
 * listener, the click listener, the tile requester and the quick replies, applies the chat theme,
 * builds the list adapter and attaches every listener. Taps, swipes and menu choices end either in
 * a DismissListener callback or in an activity started by an explicit intent. The static
 * appBarHeight and the cached FloatingChatService values let a later card take its size at once
 * instead of waiting for layout.
 */
package com.prirara.chat.sms.view;

import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import app.chat.tasks.MessageTilesUseCase;
import app.chat.tasks.SavedMessageQuery;

import app.chat.thread.ChatImageLoader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Parcel;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.receivers.NotificationBroadcastReceiver;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import com.prirara.chat.sms.presentation.chat.adapter.MagicCardRecyclerViewAdapter;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivity;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivityOreo;
import com.prirara.chat.sms.presentation.chat.view.ChatImageView;
import com.prirara.chat.sms.presentation.launch.InvisibleActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.messages.LinkPreviewLoader;

import app.analytics.GlideAccess;

import app.core.StringUtils;
import app.core.SwipeGestureListener;
import app.core.TouchGestureListener;

import app.utils.ColorUtils;

import event.AppEvent;

import theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import messaging.model.ImageMedia;
import messaging.model.Message2;

import common.MessageQuoteCabout;
import media.MediaActionHandler;

public class ChatFloatingView extends FrameLayout
{
    /**
     * Set by bindThread and null before that, which is why markAsRead and dispatchTouchEvent check
     * it before use.
     */
    private DismissListener dismissListener;
    /**
     * Loaded from the accent colour resource in initViews; gives the first answer-button tint and
     * the incoming bubble colour.
     */
    private int accentColor;
    /**
     * Stays 0 until applyChatPreference runs. applyListColors and the menu icon tinting in
     * bindThread read it later.
     */
    private int themeColor;
    private MessagesListAdapter messagesAdapter;
    private Context context;
    /**
     * Set to true as soon as handleReplyAction starts an activity, and never set back in this
     * class. Every later reply action on this card then returns at once.
     */
    private boolean launching;
    /**
     * The quick-answer texts. They are forwarded as the "fast_replies" extra of every launch
     * intent.
     */
    private String[] fastReplies;
    /**
     * The source of link tiles used by fetchTileCard. It is null until bindThread stores it.
     */
    private SavedMessageQuery tileRequester;
    private RequestManager requestManager;
    /**
     * Raw screen coordinates where interceptSwipe starts a gesture. The pair (0, 0) means no start
     * point is recorded yet.
     */
    private float downX, downY;
    /**
     * Counts ACTION_MOVE events since the gesture started. interceptSwipe treats a release as a
     * swipe only when this is above 1.
     */
    private int moveCount;
    /**
     * Once true, every later swipe or tap that interceptSwipe would act on returns false instead.
     * No code in this class clears it.
     */
    private boolean swipeConsumed;
    //bind views to butterknife
    @BindView(R.id.mContentView)
    RelativeLayout mContentView;
    @BindView(R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.mInputLayout)
    RelativeLayout mInputLayout;
    @BindView(R.id.mReplyButton)
    Button mReplyButton;
    @BindView(R.id.mMessagesList)
    MessagesList mMessagesList;
    @BindView(R.id.mAppBar)
    AppBarLayout mAppBar;
    @BindView(R.id.mShadowLayout)
    RelativeLayout mShadowLayout;
    @BindView(R.id.mChatLayout)
    RelativeLayout mChatLayout;
    @BindView(R.id.mBackgroundView)
    View mBackgroundView;
    @BindView(R.id.mBackgroundImage)
    ImageView mBackgroundImage;

    @BindView(R.id.mAnswer1)
    TextView mAnswer1;
    @BindView(R.id.mAnswer2)
    TextView mAnswer2;
    @BindView(R.id.mAnswer3)
    TextView mAnswer3;

    @BindView(R.id.mFastAnswerLyt)
    HorizontalScrollView mFastAnswerLyt;

    @BindView(R.id.mReplyLyt)
    RelativeLayout mReplyLyt;
    @BindView(R.id.mExpandButton)
    ImageButton mExpandButton;
    /**
     * Message list height, measured once and then kept as capped by updateLayoutSizes. The value 0
     * means not measured yet.
     */
    private int messagesHeight = 0;
    @BindView(R.id.mShadow)
    View mShadow;
    @BindView(R.id.mMarkAsReadButton)
    Button mMarkAsReadButton;
    /**
     * One listener shared by the answers, reply, expand, input area, toolbar and the adapter's
     * fallback click. Swipes and message selection call it too, some of them with a null view. It
     * is created in bindThread.
     */
    private View.OnClickListener clickListener;
    /**
     * Becomes true when the first message is an image or a video. updateLayoutSizes then gives the
     * list the largest height it allows.
     */
    private boolean hasMediaMessage;
    /**
     * Bubble colours from the preference, with 0 meaning none. They are kept here so
     * setupMessagesList can apply them again once its adapter exists.
     */
    private int prefSentColor;
    private int prefReceivedColor;

    /**
     * Inflates and binds the layout at once. No content is shown until bindThread is called.
     */
    public ChatFloatingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Every click that goes through clickListener arrives here. The clicked view decides the draft
     * or message extra in handleReplyAction.
     */
    private void onAnswerClicked(final ThreadModel thread, final DismissListener dismissListener, View view)
    {
        handleReplyAction(view, thread, dismissListener);
    }

    /**
     * The view argument is not used. Marking as read depends only on the thread.
     */
    private void onMarkAsReadClicked(final ThreadModel thread, View view)
    {
        markAsRead(thread);
    }

    /**
     * Posted by setFastReplies so the sizes are worked out again after the answer row has been
     * laid out.
     */
    private void refreshLayoutHeights()
    {
        updateLayoutSizes();
    }

    /**
     * Both handled items close the card through dismissListener. Any other item id also returns
     * true, so the click is consumed with no action.
     */
    private void setupToolbarMenu(final ThreadModel thread,
                                  final String phoneNumber, final DismissListener dismissListener)
    {
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {

                switch (item.getItemId())
                {
                    case R.id.menu_contact_info:
                        // The card is dismissed before InvisibleActivity is started with action
                        // code 1001, as the reply intent.
                        dismissListener.onDismiss();
                        forwardStartInvisibleReply(ChatFloatingView.this, thread, phoneNumber);
                        return true;
                    case R.id.action_clear_failures:
                        if (thread != null)
                        {
                            StringUtils.clearThreadFailures(getContext(), thread);
                        }
                        dismissListener.onDismiss();
                        return true;
                }


                return true;
            }

        });

    }

    /**
     * Builds a fresh adapter whose local sender id is "Me". It holds only the given message, an
     * image loader that uses this view's context and Glide manager, and link tile handling.
     */
    private void setupMessagesList(final MessageModel message)
    {
        LinkPreviewLoader.setErrorText(2131887800);
        messagesAdapter =
                new MessagesListAdapter("Me", new MediaActionHandler()
        {
            @Override
            public void loadImage(ImageView imv, String imageUrl, String thumb,
                                            ImageLoadType imageLoadType)
            {
                ChatImageLoader.displayImage(getViewContext(ChatFloatingView.this), getRequestManager(ChatFloatingView.this),
                        imv, null, imageUrl, thumb, imageLoadType, false, null);
            }

            @Override
            public void loadMedia(ImageView imv, ImageMedia media, ImageLoadType imageLoadType)
            {
                ChatImageLoader.displayMedia(getViewContext(ChatFloatingView.this), getRequestManager(ChatFloatingView.this), imv, media, imageLoadType, new ChatImageLoader.ImageActionListener()
                {
                    @Override
                    public void onTagSet(String tag)
                    {

                    }

                    @Override
                    public void onTagCleared(String tag)
                    {

                    }

                    @Override
                    public void onImageReady()
                    {

                        // Posting lets the scroll happen after the new image has changed the row's
                        // height. Scrolling by 1000 px then moves the list to its end.
                        mMessagesList.post(() -> scrollToBottom());
                    }

                    private void scrollToBottom()
                    {
                        mMessagesList.scrollBy(0, 1000);
                    }
                });

            }

            public void setMediaList(List listMedia)
            {

            }

            @Override
            public void setActionCallback(ActionCallback callback)
            {

            }

            // Both Parcelable methods are empty, so a parcel made from this handler carries no
            // state.
            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {

            }
        }, new MessageQuoteCabout()
        {
            @Override
            public void loadMessages(String url, boolean selected, Observer observer)
            {

            }

            // Tiles are made only for shortened links; any other text gets an empty plain View. If
            // the parent already holds a RecyclerView it is reused instead of creating one.
            @Override
            public View createTilesView(ViewGroup parent, Message2 message, boolean selected)
            {
                String content = message.getText();
                if(StringUtils.isShortenedLink(content))
                {
                    RecyclerView recyclerView = null;
                    // The loop does not stop at the first match, so the last RecyclerView child
                    // found is the one kept.
                    for(int i = 0; i < parent.getChildCount(); i++)
                    {
                        View view = parent.getChildAt(i);
                        if(view instanceof RecyclerView)
                        {
                            recyclerView = (RecyclerView)view;
                        }
                    }

                    if(recyclerView == null)
                    {
                        recyclerView = new RecyclerView(getViewContext(ChatFloatingView.this));
                    }

                    // The row height comes from the dialog width helper and the card width from
                    // the screen size helper. Both floats are truncated to int.
                    int rowHeight = ((int)StringUtils.getDialogWidth(parent.getContext())) ;
                    int cardWidth = (int) StringUtils.getScreenSize(parent.getContext());

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cardWidth, rowHeight);
                    recyclerView.setLayoutParams(params);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getViewContext(ChatFloatingView.this), LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setItemAnimator(null);
                    MagicCardRecyclerViewAdapter horizontalListAdapter = new MagicCardRecyclerViewAdapter(getViewContext(ChatFloatingView.this));
                    recyclerView.setAdapter(horizontalListAdapter);
                    // Only the first extracted URL is used. The code assumes a shortened link
                    // gives at least one URL, because get(0) on an empty list throws
                    // IndexOutOfBoundsException.
                    ArrayList<String> urls = ColorUtils.extractUrls(content);
                    String url = urls.get(0);

                    loadTileCards(ChatFloatingView.this, horizontalListAdapter, message, url, selected);

                    return recyclerView;
                }
                return new View(getViewContext(ChatFloatingView.this));
            }

            // Only the view holder at adapter position 0 changes state. While a tile is selected
            // its RecyclerView stops being clickable and focusable, and it becomes so again when
            // the tile is deselected.
            @Override
            public void setTilesSelected(View view, boolean newState)
            {
                if(view != null && view instanceof RecyclerView)
                {
                    RecyclerView recyclerView = (RecyclerView) view;
                    if(recyclerView.getChildCount() > 0) {
                        if (recyclerView.findViewHolderForAdapterPosition(0) instanceof MagicCardRecyclerViewAdapter.TileViewHolder) {
                            MagicCardRecyclerViewAdapter.TileViewHolder
                                    holder = (MagicCardRecyclerViewAdapter.TileViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                            holder.setSelectedState(newState);
                            recyclerView.setClickable(!newState);
                            recyclerView.setFocusable(!newState);
                        }
                    }
                }
            }

            // On rebind, an existing tile adapter is first emptied with a null tile and then the
            // tile is fetched again. A missing adapter or one of another type is replaced by a new
            // one.
            @Override
            public void bindTilesView(View view, Message2 message, boolean selected)
            {
                String content = message.getText();
                if(StringUtils.isShortenedLink(content) && view != null)
                {
                    if(view instanceof RecyclerView)
                    {
                        RecyclerView recyclerView = (RecyclerView) view;
                        if(recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof MagicCardRecyclerViewAdapter)
                        {
                            MagicCardRecyclerViewAdapter horizontalListAdapter = (MagicCardRecyclerViewAdapter) recyclerView.getAdapter();
                            horizontalListAdapter.onTileChanged(null, message);
                            ArrayList<String> urls = ColorUtils.extractUrls(content);
                            String url = urls.get(0);

                            loadTileCards(ChatFloatingView.this, horizontalListAdapter, message, url, selected);

                        }
                        else
                        {
                            MagicCardRecyclerViewAdapter horizontalListAdapter = new MagicCardRecyclerViewAdapter(getViewContext(ChatFloatingView.this));
                            recyclerView.setAdapter(horizontalListAdapter);
                            ArrayList<String> urls = ColorUtils.extractUrls(content);
                            String url = urls.get(0);

                            loadTileCards(ChatFloatingView.this, horizontalListAdapter, message, url, selected);

                        }
                    }
                }
            }
        }, null, true);
        mMessagesList.applyAdapter(messagesAdapter, false, false);
        mMessagesList.setStackFromEnd(false);
        // The incoming bubble is set to the accent colour first. applyListColors then applies the
        // full colour scheme with the theme colour and the stored preference colours.
        mMessagesList.setIncomingBubbleColor(accentColor);
        // This relies on bindThread having called applyChatPreference first. Without it the stored
        // colours are 0 and fall back to the resource defaults.
        applyListColors(getContext(), prefSentColor, prefReceivedColor);
        // Clearing first means the list shows exactly one message, even when the adapter is
        // reused.
        messagesAdapter.clear();
        messagesAdapter.addMessage(message, false, true);
        messagesAdapter.setMessageSelectionListener(new MessagesListAdapter.MessageSelectionListener()
        {
            @Override
            public void onMessageSelected(Message2 message)
            {
                // The cast assumes every selected message is a MessageModel. Any other Message2
                // type would throw ClassCastException.
                MessageModel message1 = (MessageModel) message;
                onSelected(message1);
            }
            public void onSelected(MessageModel message) {
                // The list itself is passed as the view. It matches no answer button, so
                // handleReplyAction attaches no draft and no message text.
                clickListener.onClick(mMessagesList);
            }
        });
        // Moves to the first row and then 1000 px down, so the single message is scrolled to its
        // bottom edge.
        mMessagesList.scrollToPosition(0);
        mMessagesList.scrollBy(0, 1000);
    }

    /**
     * Static, so it is shared by every card. It is -1 until updateLayoutSizes measures the app
     * bar, and initViews uses it to size a new card before layout.
     */
    private static int appBarHeight = -1;

    /**
     * Caps the list at PEEK_HEIGHT minus the input height. For example, with a peek height of 400
     * and an input of 100, a list of 250 gives a content height of 350. A list of 350, or any
     * media message, is cut to 300, and 300 + 100 is not below 400, so the max-height branch is
     * taken.
     */
    private void updateLayoutSizes()
    {
        final int inputLayoutMinHeight = mInputLayout.getHeight();
        // Only the first call measures. Later calls reuse the cached, possibly capped value, even
        // if the list has grown since.
        if (messagesHeight == 0)
        {
            messagesHeight = mMessagesList.getHeight();
        }

        int mContentViewHeight;
        int maxHeight = (int) getResources().getDimension(R.dimen.PEEK_HEIGHT);

        if(hasMediaMessage || messagesHeight > (maxHeight - inputLayoutMinHeight))
        {
            messagesHeight = maxHeight - inputLayoutMinHeight;
        }

        // A height of 0 means the view has not been measured yet, so the content view is resized
        // only when both heights are known and their sum is below the cap.
        if (inputLayoutMinHeight != 0 && messagesHeight != 0 && (messagesHeight + inputLayoutMinHeight < maxHeight))
        {
            mContentViewHeight = messagesHeight + inputLayoutMinHeight;

            // Set the mContentView height
            mContentView.getLayoutParams().height = mContentViewHeight;
            mContentView.requestLayout();

        }
        else
        {
            // Here the content view's layout params are not changed. Only the shadow height below
            // is based on maxHeight.
            mContentViewHeight = maxHeight;
        }

        appBarHeight = mAppBar.getHeight();
        // The shadow covers the content, the app bar and 4 dp more. For example, 350 + 56 + 4 dp.
        int newShadowHeight = mContentViewHeight + (appBarHeight + (int)StringUtils.dpToPx(context, 4));
        // Set the shadow layout height
        mShadowLayout.getLayoutParams().height = newShadowHeight;
        mShadowLayout.requestLayout();

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity. The
     * action extra 1001 is what separates this launch from startInvisibleSaved's 1002.
     */
    private void startInvisibleReply(final ThreadModel thread, String address)
    {
        Intent intent;
        intent = new Intent(context, InvisibleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("thread", thread);
        intent.putExtra("fast_replies", fastReplies);
        intent.putExtra("phone", address);
        intent.putExtra("action", 1001);
        context.startActivity(intent);
    }

    /**
     * Same extras as startInvisibleReply, plus a "saved" flag that carries the group value.
     */
    private void startInvisibleSaved(final ThreadModel thread,
                                     final String phoneNumber,
                                     final boolean group)
    {
        Intent intent;
        intent = new Intent(context, InvisibleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("thread", thread);
        intent.putExtra("fast_replies", fastReplies);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("saved", group);
        intent.putExtra("action", 1002);
        context.startActivity(intent);
    }

    /**
     * Lowers the HSV value by 0.2, for example from 0.9 to 0.7, or sets it to 0 when it is 0.2 or
     * less. The result is a top colour at alpha 85 of 255 that fades to fully transparent toward
     * the bottom.
     */
    private void applyShadowGradient(final int themeColor)
    {
        if(themeColor != 0)
        {
            float[] hsv = new float[3];
            Color.colorToHSV(themeColor, hsv);
            if (hsv[2] > 0.2f)
            {
                hsv[2] -= 0.2f;
            }
            else
            {
                hsv[2] = 0;
            }
            int darkerColor = Color.HSVToColor(hsv);
            int alpha = 85;
            int redDark = Color.red(darkerColor);
            int greenDark = Color.green(darkerColor);
            int blueDark = Color.blue(darkerColor);
            int upper = Color.argb(alpha, redDark, greenDark, blueDark);
            int lower = Color.argb(0, Color.red(upper), Color.green(upper), Color.blue(upper));
            int[] colors = {upper, lower};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            int[] reverseColor = {lower, upper};
            GradientDrawable rd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, reverseColor);
            if (mShadow != null) mShadow.setBackground(gd);
        }
        else
        {
            // A theme colour of 0 means no preference, so the default shadow drawable is used.
            if(mShadow != null) mShadow.setBackgroundResource(R.drawable.shadow);
        }
    }

    /**
     * These static accessors let the anonymous handlers in this class reach the private fields and
     * methods of an explicit ChatFloatingView.
     */
    static View.OnClickListener getClickListener(ChatFloatingView chatFloatingView)
    {
        return chatFloatingView.clickListener;
    }

    static Context getViewContext(ChatFloatingView chatFloatingView)
    {
        return chatFloatingView.context;
    }

    static MessagesListAdapter getMessagesAdapter(ChatFloatingView chatFloatingView)
    {
        return chatFloatingView.messagesAdapter;
    }

    static RequestManager getRequestManager(ChatFloatingView chatFloatingView)
    {
        return chatFloatingView.requestManager;
    }

    static void loadTileCards(ChatFloatingView view1,
                              MagicCardRecyclerViewAdapter horizontalListAdapter,
                              Message2 message, String url, boolean selected)
    {
        view1.fetchTileCard(horizontalListAdapter, message, url, selected);
    }

    static void forwardStartInvisibleReply(ChatFloatingView chatFloatingView,
                                           ThreadModel thread, String address)
    {
        chatFloatingView.startInvisibleReply(thread, address);
    }

    /**
     * mutate() gives the view its own drawable state, so recolouring does not change other views
     * that use the same drawable resource. A theme colour of 0 leaves every background as it is.
     */
    private void applyBackgroundColor(final View view, final int themeColor)
    {
        if(themeColor == 0)
        {
            return;
        }
        Drawable mBackground = view.getBackground();
        if(mBackground instanceof GradientDrawable)
        {
            GradientDrawable gradientDrawable = (GradientDrawable) mBackground;
            gradientDrawable.mutate();
            if(view.equals(mInputLayout))
            {
                // The input area uses the theme colour at alpha 229 of 255, so a little of what
                // lies behind shows through.
                int inputAlpha = 229;
                int redTheme = Color.red(themeColor);
                int greenTheme = Color.green(themeColor);
                int blueTheme = Color.blue(themeColor);
                int inputColor = Color.argb(inputAlpha, redTheme, greenTheme, blueTheme);
                gradientDrawable.setColor(inputColor);
            }
            else
            {
                gradientDrawable.setColor(themeColor);
            }
        }
        else if (mBackground instanceof LayerDrawable)
        {
            // For layered backgrounds only the layer with id mRestrictInputContent is recoloured,
            // and only if it is a GradientDrawable. Any other background type is left unchanged.
            LayerDrawable gradientDrawable = (LayerDrawable) mBackground;
            gradientDrawable.mutate();
            Drawable inputBottomDrawable = gradientDrawable.findDrawableByLayerId(R.id.mRestrictInputContent);
            if(inputBottomDrawable instanceof GradientDrawable)
            {
                GradientDrawable restrictDrawable = (GradientDrawable) inputBottomDrawable;
                restrictDrawable.mutate();
                restrictDrawable.setColor(themeColor);
            }

        }
    }

    /**
     * Here 0 stands for no preference and is replaced by the resource default. This means fully
     * transparent black cannot be chosen as a bubble colour.
     */
    private void applyBubbleColors(final int primaryColor, int sentBubbleColor,
                                   int receivedBubbleColor)
    {
        if(sentBubbleColor == 0)
        {
            sentBubbleColor = ContextCompat.getColor(getContext(), R.color.chat_sent_bubble);
        }
        if(receivedBubbleColor == 0)
        {
            int receivedColor = R.color.chat_received_bubble;
            receivedBubbleColor = ContextCompat.getColor(getContext(), receivedColor);
        }
        if(mMessagesList != null)
        {
            mMessagesList.applyColorScheme(primaryColor, sentBubbleColor,
                    receivedBubbleColor);
        }
    }

    /**
     * Works like applyBubbleColors, but takes its context from the caller and reads the primary
     * colour from the themeColor field.
     */
    private void applyListColors(Context aContext, int sentColor, int receivedColor)
    {

        if(sentColor == 0)
        {
            sentColor = ContextCompat.getColor(aContext, R.color.chat_sent_bubble);
        }
        if(receivedColor == 0)
        {
            int receivedColor1 = R.color.chat_received_bubble;
            receivedColor = ContextCompat.getColor(aContext, receivedColor1);
        }
        if(mMessagesList != null)
        {
            mMessagesList.applyColorScheme(themeColor, sentColor, receivedColor);
        }

    }

    /**
     * Tint and style the answer button
     *
     * @param mAnswerButton The button to tint
     * @param color The tint color
     */
    private void tintAnswerButton(TextView mAnswerButton, final int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if(hsv[2] > 0.5f)
        {
            hsv[2] -= 0.2f;
        }
        if(hsv[1] < 1.0f)
        {
            hsv[1] = 1.0f;
        }
        int darkColor = Color.HSVToColor(hsv);
        mAnswerButton.setTextColor(darkColor);
        Drawable gradientDrawable = mAnswerButton.getBackground();
        if(gradientDrawable instanceof GradientDrawable)
        {
            GradientDrawable background = (GradientDrawable) gradientDrawable;
            background.mutate();
            ThemeHelper.getThemeMode();
            int solidShade;
            // A light colour gets a black fill and stroke at alpha 204 (0xCC). Any other colour
            // gets a near-white fill at alpha 204, outlined in the given colour itself.
            if(ColorUtils.isLight(color))
            {
                solidShade = 0xCC000000;
                int alpha = 204;
                int redAlpha = Color.red(solidShade);
                int greenAlpha = Color.green(solidShade);
                int blueAlpha = Color.blue(solidShade);
                int strokeColor = Color.argb(alpha, redAlpha, greenAlpha, blueAlpha);
                background.setStroke((int)StringUtils.dpToPx(mAnswerButton.getContext(),1), strokeColor);
                background.setColor(strokeColor);
            }
            else
            {
                solidShade = 0xFEFEFE;
                int alpha = 204;
                int redAlpha = Color.red(solidShade);
                int greenAlpha = Color.green(solidShade);
                int blueAlpha = Color.blue(solidShade);
                background.setStroke((int)StringUtils.dpToPx(mAnswerButton.getContext(),1), color);
                int strokeColor = Color.argb(alpha, redAlpha, greenAlpha, blueAlpha);
                background.setColor(strokeColor);
            }
            mAnswerButton.setBackground(background);
        }
    }

    /**
     * The theme starts from the default theme colour resource, and each preference field replaces
     * its value only when it is present. Color.parseColor throws IllegalArgumentException on a
     * string it cannot parse.
     */
    private void applyChatPreference(final ChatPreference preference)
    {

        themeColor = ContextCompat.getColor(getContext(), R.color.default_theme_color);
        if(preference != null && preference.getThemeColor() != null)
        {
            themeColor = Color.parseColor(preference.getThemeColor());
        }
        int primaryColor = 0;
        if(preference != null && preference.getPrimaryColor() != null)
        {
            primaryColor = Color.parseColor(preference.getPrimaryColor());
            // The primary colour is passed through ensureContrast with the theme colour before
            // use.
            primaryColor = ColorUtils.ensureContrast(primaryColor, themeColor);
        }
        int sentBubbleColor = 0;
        if(preference != null && preference.getSentBubbleColor() != null)
        {
            sentBubbleColor = Color.parseColor(preference.getSentBubbleColor());
        }
        int receivedBubbleColor = 0;
        if(preference != null && preference.getReceivedBubbleColor() != null)
        {
            receivedBubbleColor = Color.parseColor(preference.getReceivedBubbleColor());
        }

        applyBackgroundColor(mAppBar, themeColor);
        applyBackgroundColor(mChatLayout, themeColor);
        applyBackgroundColor(mBackgroundView, themeColor);
        applyBackgroundColor(mInputLayout, themeColor);

        // Without a primary colour the buttons keep the accent tint that initViews gave them.
        if(primaryColor != 0)
        {
            tintAnswerButton(mAnswer1, primaryColor);
            tintAnswerButton(mAnswer2, primaryColor);
            tintAnswerButton(mAnswer3, primaryColor);
            mMarkAsReadButton.setTextColor(primaryColor);
            mReplyButton.setTextColor(primaryColor);
        }
        // The colours are stored because setupMessagesList builds a new adapter later and must
        // apply them again.
        prefSentColor = sentBubbleColor;
        prefReceivedColor = receivedBubbleColor;
        applyBubbleColors(themeColor, sentBubbleColor, receivedBubbleColor);
        applyShadowGradient(themeColor);

        if(preference != null && preference.getUri() != null)
        {
            setBackgroundImage(preference.getUri());
        }
    }

    /**
     * Checks if the current screen is oreo landscape
     *
     * @return Whether the screen orientation is oreo and landscape
     */
    private boolean isOreoLandscape()
    {
        return android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O && getResources().getConfiguration().orientation
               == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Takes one of two paths. In Oreo landscape it saves a draft, opens MessengerActivity and
     * dismisses the card. Otherwise it posts a quit event, hides and collapses the card, and,
     * unless home was pressed, opens the floating chat activity.
     */
    private void handleReplyAction(final View view, final ThreadModel thread, final DismissListener dismissListener)
    {
        if(launching)
        {
            return;
        }
        if(isOreoLandscape())
        {
            Context context = getContext();
            if(context == null)
            {
                return;
            }
            launching = true;
            SharedPreferenceManagerBase manager = SharedPreferenceManagerBase.getInstance(getContext());
            if(view != null && manager != null)
            {
                // When a quick answer was tapped, its text is saved as the draft for the thread's
                // recipients before MessengerActivity opens.
                if(view.equals(mAnswer1))
                {
                    manager.saveDraftForList(thread.getRecipientsAsStringList(), mAnswer1.getText().toString());
                }
                if(view.equals(mAnswer2))
                {
                    manager.saveDraftForList(thread.getRecipientsAsStringList(), mAnswer2.getText().toString());
                }
                if(view.equals(mAnswer3))
                {
                    manager.saveDraftForList(thread.getRecipientsAsStringList(), mAnswer3.getText().toString());
                }
            }
            boolean keyboard = false;
            // The keyboard flag is true only for the three answers and the reply button. The
            // expand button, the toolbar and null views give false.
            if(view != null && (view.equals(mAnswer1) || view.equals(mAnswer2) || view.equals(mAnswer3) || view.equals(mReplyButton)))
            {
                keyboard = true;
            }
            context = getContext();
            Intent intent = new Intent(context, MessengerActivity.class);
            intent.putExtra("thread", thread);
            intent.putExtra("landscape_keyboard", keyboard);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cancel_pending_transition", true);
            getContext().startActivity(intent);
            dismissListener.onDismiss();
            return;
        }
        // The event carries the homePressed value read at this moment, together with the thread
        // id.
        StringUtils.postStatusEvent(new AppEvent(new Object[]{FloatingChatService.homePressed, thread.getThreadId()}, AppEvent.AppEventType.QUIT_CHAT_HEAD_ACTIVITY));
        dismissListener.onHide();
        dismissListener.onCollapse();
        // When home was pressed, only onHide and onCollapse run, no activity starts, and launching
        // stays false.
        if(!FloatingChatService.homePressed)
        {
            launching = true;
            Intent intent;
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O)
            {
                // API 26 uses its own activity class. Every other level uses ChatFloatingActivity.
                intent = new Intent(context, ChatFloatingActivityOreo.class);
            }
            else
            {
                intent = new Intent(context, ChatFloatingActivity.class);
            }
            intent.putExtra("thread", thread);
            intent.putExtra("keyboard", true);
            intent.putExtra("fast_replies", fastReplies);
            // Passes the card's current content height so the activity can open at the same size.
            intent.putExtra("height", mContentView.getHeight());
            if (view != null)
            {
                if (view.equals(mAnswer1))
                {
                    intent.putExtra("message", mAnswer1.getText().toString());
                }
                if (view.equals(mAnswer2))
                {
                    intent.putExtra("message", mAnswer2.getText().toString());
                }
                if (view.equals(mAnswer3))
                {
                    intent.putExtra("message", mAnswer3.getText().toString());
                }
            }

            // setFlags replaces every flag set before on this intent, and no flags were added
            // before this point.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("cancel_pending_transition", true);

            context.startActivity(intent);
        }
    }

    /**
     * The layout is inflated with no root, so its root element's XML layout attributes are
     * ignored, and it is then added as the only child.
     */
    private void initViews(final Context context)
    {
        this.context = context;
        requestManager = GlideAccess.withView(this);
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_chat_floating_view, null);
        addView(v);
        // Fills the @BindView fields from the inflated tree. Every use of those fields must come
        // after this call.
        ButterKnife.bind(this, v);
        int height = FloatingChatService.chatHeight;
        // When both heights are cached from an earlier card, the size is applied at once.
        // Otherwise sizing waits for the first layout pass.
        if(height != -1 && appBarHeight != -1)
        {
            mContentView.getLayoutParams().height = height;
            mContentView.requestLayout();
            int newShadowHeight = height + (appBarHeight + (int)StringUtils.dpToPx(this.context, 4));

            // Set the shadow layout height
            mShadowLayout.getLayoutParams().height = newShadowHeight;
            mShadowLayout.requestLayout();


        }
        else
        {
            // Posting runs updateLayoutSizes after layout, when measured heights are no longer 0.
            mMessagesList.post(() -> onMessagesReady());
        }
        accentColor = ContextCompat.getColor(getContext(), R.color.md_theme_colorAccent);
        tintAnswerButton(mAnswer1, accentColor);
        tintAnswerButton(mAnswer2, accentColor);
        tintAnswerButton(mAnswer3, accentColor);
    }

    private void onMessagesReady()
    {
        updateLayoutSizes();
    }

    /**
     * Dismisses first, then starts InvisibleActivity in saved mode with the sender's number.
     */
    private void onSavedReplyClicked(final DismissListener dismissListener, final ThreadModel thread,
                                   final MessageModel message, final boolean group,
                                   final View view)
    {
        dismissListener.onDismiss();
        startInvisibleSaved(thread, message.getSenderNumber(), group);
    }

    private void onContactReplyClicked(final ThreadModel thread,
                                       final DismissListener dismissListener,
                                       final MessageModel message, final boolean group,
                                       final View view)
    {
        // With one contact it acts like a saved reply. Otherwise clickListener gets a null view,
        // which leads to the plain floating chat launch.
        if(thread.getContacts().size() == 1)
        {
            dismissListener.onDismiss();
            startInvisibleSaved(thread, message.getSenderNumber(), group);
        }
        else
        {
            clickListener.onClick(null);
        }

    }

    public void markAsRead(final ThreadModel mThread)
    {
        // An explicit broadcast to NotificationBroadcastReceiver carries the thread. The card
        // closes only if a dismiss listener was stored.
        Intent notifyIntent = new Intent(context, NotificationBroadcastReceiver.class);
        notifyIntent.setAction("com.prirara.chat.notification.MARK_AS_READ_ACTION");
        notifyIntent.putExtra("thread", mThread);
        context.sendBroadcast(notifyIntent);
        if(dismissListener != null)
        {
            dismissListener.onDismiss();
        }


    }

    /**
     * The main binding step. It uses the first message of the thread, hides or shows the reply
     * controls, themes the card, sets up the toolbar and list, and attaches every click and swipe
     * listener.
     */
    public void bindThread(SavedMessageQuery tileRequester,
                           final ChatPreference chatPreference,
                           final ThreadModel thread, final String[] fastReplies,
                           final DismissListener dismissListener)
    {
        this.tileRequester = tileRequester;
        //bind data to presentation layer
        this.fastReplies = fastReplies;
        MessageModel message = null;
        if(thread != null && thread.getMessages().size() > 0)
        {
            message = thread.getMessages().get(0).cast();
            if(message.isImage() || message.isVideo())
            {
                hasMediaMessage = true;
            }
        }

        // A null thread or one with no messages dismisses the card at once. dismissListener must
        // therefore be non-null here.
        if(message == null)
        {
            dismissListener.onDismiss();
            return;
        }
        final MessageModel shownMessage = message;
        // A message type of 1 shows the reply row. Every other type shows the expand button
        // instead.
        if(message.getMessageType() != 1)
        {
            mReplyLyt.setVisibility(INVISIBLE);
            mExpandButton.setVisibility(VISIBLE);
        }
        else
        {
            mReplyLyt.setVisibility(VISIBLE);
            mExpandButton.setVisibility(INVISIBLE);
        }
        this.dismissListener = dismissListener;
        String groupName = thread.getSubtitle();
        message.getContactImage();
        // A thread counts as a group when it has a subtitle or its contact count is not 1. So a
        // one-contact thread with a subtitle is still a group.
        boolean group = groupName != null || thread.getContacts().size() != 1;
        // With one contact the title and subtitle are used as given. Otherwise the thread title is
        // shown in the subtitle slot.
        if(thread.getContacts().size() == 1)
        {
            mToolbar.setTitle(thread.getTitle());
            mToolbar.setSubtitle(thread.getSubtitle());
        }
        else
        {
            mToolbar.setSubtitle(thread.getTitle());
        }

        mToolbar.inflateMenu(R.menu.menu_floating_chat);
        // Must run before the menu tinting below, because that code reads themeColor.
        applyChatPreference(chatPreference);
        Menu menu = null;
        if(mToolbar.getMenu() != null)
        {
            menu = mToolbar.getMenu();
            MenuItem menuItem = menu.findItem(R.id.menu_contact_info);
            menuItem.setVisible(thread.getContacts().size() == 1);
            MenuItem clearFailed = menu.findItem(R.id.action_clear_failures);
            // On a dark theme both menu icons are tinted white. findItem is assumed to return both
            // items.
            if(themeColor != 0 && !ColorUtils.isLightColor(themeColor))
            {
                Drawable iconDrawable = menuItem.getIcon();
                if(iconDrawable != null)
                {
                    iconDrawable.mutate();
                    DrawableCompat.setTint(iconDrawable, Color.WHITE);

                }
                iconDrawable = clearFailed.getIcon();
                if(iconDrawable != null)
                {
                    iconDrawable.mutate();
                    DrawableCompat.setTint(iconDrawable, Color.WHITE);

                }
            }
            MenuItem invisibleSaved = menu.findItem(R.id.menu_invisible_saved);
            // With an action view the item shows an avatar. Without one it falls back to a plain
            // icon.
            View replyTopView = invisibleSaved.getActionView();
            if(replyTopView != null)
            {
                ChatImageView imageView = replyTopView.findViewById(R.id.fastContactImage);
                // Shrinks the avatar for the toolbar: 2.8 dp margin, 6 sp letters and a 14 dp card
                // radius.
                imageView.setMarginValueInDp(2.8f);
                View cardLayout = imageView.findViewById(R.id.mAvatarCard);
                TextView textView = imageView.findViewById(com.stfalcon.chatkit.R.id.asi__avatar_text);
                textView.setTextSize(6);
                if(cardLayout instanceof CardView)
                {
                    CardView cardView = (CardView) cardLayout;
                    cardView.setRadius(StringUtils.dpToPx(getContext(),14));
                }

                // A single-contact thread gets a placeholder photo, a transparent border and the
                // saved-reply click. Groups get the contact avatars and the contact-reply click.
                if(!group)
                {
                    imageView.setPlaceholderImage(R.drawable.clean_profile_photo);
                    FrameLayout frameBorder = imageView.findViewById(R.id.asi__avatar_border);
                    if(frameBorder != null)
                    {
                        frameBorder.setBackgroundColor(Color.TRANSPARENT);
                    }
                    replyTopView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ChatFloatingView.this.onSavedReplyClicked(dismissListener, thread, shownMessage, group, v);
                        }
                    });
                }
                else
                {
                    bindAvatar(thread, imageView);
                    replyTopView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            ChatFloatingView.this.onContactReplyClicked(thread, dismissListener, shownMessage, group, v);
                        }
                    });
                }
            }
            else
            {
                int imageId = R.drawable.clean_profile_photo;
                // Groups get the people icon in place of the profile photo, tinted white on a dark
                // theme.
                if(group)
                {
                    imageId = R.drawable.ic_people_dark;
                }
                Drawable replyDrawable = ContextCompat.getDrawable(getContext(), imageId);
                if(themeColor != 0 && !ColorUtils.isLightColor(themeColor))
                {

                    replyDrawable = replyDrawable.mutate();
                    DrawableCompat.setTint(replyDrawable, Color.WHITE);

                }
                invisibleSaved.setIcon(replyDrawable);
            }
        }
        // setupMessagesList must come before setFallbackClickListener below, because it creates
        // messagesAdapter.
        setupToolbarMenu(thread, message.getSenderNumber(), dismissListener);
        setupMessagesList(message);
        // The row needs exactly three replies. If any one of the three is null or empty the row is
        // set to GONE. For example, {"Yes", "", "Ok"} hides it. This method never sets it back to
        // VISIBLE.
        if(fastReplies != null && fastReplies.length == 3)
        {
            mAnswer1.setText(fastReplies[0]);
            mAnswer2.setText(fastReplies[1]);
            mAnswer3.setText(fastReplies[2]);
            boolean hiddenAll = false;
            if(fastReplies[0] == null || fastReplies[0].isEmpty())
            {
                mFastAnswerLyt.setVisibility(View.GONE);
                hiddenAll = true;
            }
            if(fastReplies[1] == null || fastReplies[1].isEmpty())
            {
                mFastAnswerLyt.setVisibility(View.GONE);
            }
            else
            {
                hiddenAll = false;
            }
            if(fastReplies[2] == null || fastReplies[2].isEmpty())
            {
                mFastAnswerLyt.setVisibility(View.GONE);
            }
            else
            {
                hiddenAll = false;
            }
            if(hiddenAll)
            {
                mFastAnswerLyt.setVisibility(View.GONE);
            }
        }
        else
        {
            mFastAnswerLyt.setVisibility(View.GONE);
        }

        // The selection listener and the swipe handlers read this field when they fire, so it only
        // has to exist before the first touch.
        clickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatFloatingView.this.onAnswerClicked(thread, dismissListener ,v);
            }
        };

        mAnswer1.setOnClickListener(clickListener);
        mAnswer2.setOnClickListener(clickListener);
        mAnswer3.setOnClickListener(clickListener);

        mReplyButton.setOnClickListener(clickListener);
        mExpandButton.setOnClickListener(clickListener);
        mInputLayout.setOnClickListener(clickListener);
        messagesAdapter.setFallbackClickListener(clickListener);
        mToolbar.setOnClickListener(clickListener);
        mMarkAsReadButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatFloatingView.this.onMarkAsReadClicked(thread, v);
            }
        });

        // On the whole card, the toolbar, the reply button and the expand button, swiping up opens
        // the chat and swiping down dismisses the card.
        TouchGestureListener touchGestureListener = new TouchGestureListener(getContext(), false)
        {
            @Override
            public void onSwipeUp()
            {
                super.onSwipeUp();
                clickListener.onClick(null);
            }

            @Override
            public void onSwipeDown()
            {
                super.onSwipeDown();
                dismissListener.onDismiss();
            }
        };

        ChatFloatingView.this.setOnTouchListener(touchGestureListener);
        mToolbar.setOnTouchListener(touchGestureListener);
        mReplyButton.setOnTouchListener(touchGestureListener);
        mExpandButton.setOnTouchListener(touchGestureListener);
        SwipeGestureListener swipeGestureListener = new SwipeGestureListener(getContext())
        {
            // One flag covers both directions and is never cleared, so only the first swipe this
            // listener recognises does anything.
            boolean visitedOnSwipeTop = false;
            @Override
            public void onSwipeTop()
            {
                super.onSwipeTop();
                if(visitedOnSwipeTop)
                {
                    return;
                }
                visitedOnSwipeTop = true;
                clickListener.onClick(null);
            }

            @Override
            public void onSwipeBottom()
            {
                super.onSwipeBottom();
                if(visitedOnSwipeTop)
                {
                    return;
                }
                visitedOnSwipeTop = true;
                dismissListener.onDismiss();
            }
        };

        mFastAnswerLyt.setOnTouchListener(swipeGestureListener);
        // On the content and the list, a swipe acts only when the list cannot scroll further that
        // way, so swipes inside a long message scroll it instead. The flag is set even when the
        // list could scroll, so that swipe still uses up the single action.
        swipeGestureListener = new SwipeGestureListener(getContext())
        {
            boolean visitedOnSwipeTop = false;
            @Override
            public void onSwipeTop()
            {
                super.onSwipeTop();
                if(visitedOnSwipeTop)
                {
                    return;
                }
                visitedOnSwipeTop = true;
                if(!mMessagesList.canScrollVertically(-1))
                {
                    clickListener.onClick(null);
                }
            }

            @Override
            public void onSwipeBottom()
            {
                super.onSwipeBottom();
                if(visitedOnSwipeTop)
                {
                    return;
                }
                visitedOnSwipeTop = true;
                if(!mMessagesList.canScrollVertically(1))
                {
                    dismissListener.onDismiss();
                }
            }
        };
        mContentView.setOnTouchListener(swipeGestureListener);
        mMessagesList.setOnTouchListener(swipeGestureListener);



        // After layout, the answer row is scrolled back to its start.
        mFastAnswerLyt.post(new Runnable()
        {
            @Override
            public void run()
            {
                mFastAnswerLyt.scrollTo(0, 0);
            }
        });

    }

    /**
     * Picks the avatar from the contacts. A null list or an empty one shows the sender's letter.
     * One contact shows a picture, a letter or nothing. Several contacts show arrays of pictures,
     * letters and colours. The boolean passed on is true only when the thread id is -200.
     */
    public void bindAvatar(ThreadModel thread, ChatImageView imageView)
    {
        if(thread == null)
        {
            return;
        }
        ArrayList<ContactModel> contacts = thread.getContacts();
        if(contacts == null)
        {
            imageView.showAvatarFlags(new String[]{thread.getSenderFirstLetter()},
                    thread.getThreadId() == -200 ,
                    new int[]{thread.getColorIndex(-1)});
            return;
        }
        if(thread.getContacts().size() == 1)
        {
            //Current thread represents conversation between local member and another person
            String firstLetter = thread.getSenderFirstLetter();
            //if picture is defined do not perform any more processing
            if(thread.getContactUri() != null)
            {
                imageView.setAvatarImageFromUri(new String[]{thread.getContactUri()});
            }
            else if(!firstLetter.isEmpty() && !firstLetter.matches("[\\d+(]"))
            {
                //show first letter
                int fallbackResId = thread.getColorIndex(-1);
                // Uses the first contact's colour resource when it can be read. Any exception
                // keeps the thread's own colour index.
                try
                {
                    fallbackResId = thread.getContacts().get(0).getColorResId(-1);
                }
                catch (Exception ex)
                {

                }
                imageView.showAvatarFlags(new String[]{firstLetter},
                        thread.getThreadId() == -200, new int[]{fallbackResId});
            }
            else
            {
                //image not defined and number cannot creat a good representation
                imageView.clearAvatar();
            }
        }
        else if(thread.getContacts().size() > 1)
        {
            int[] fallbackResIds = new int[thread.getContacts().size()];
            String[] firstLetters = new String[thread.getContacts().size()];
            String[] pictureUris = new String[thread.getContacts().size()];
            for(int i = 0; i < thread.getContacts().size(); i++)
            {
                ContactModel contact = thread.getContacts().get(i);
                String contactFirstLetter = contact.getSenderFirstLetter();
                // Letters made only of '+' characters stay null in the array. For example, "+"
                // becomes "" and is skipped.
                if(contactFirstLetter != null && !contactFirstLetter.replaceAll("\\+", "").isEmpty())
                {
                    firstLetters[i] = contactFirstLetter;
                }
                pictureUris[i] = contact.getContactUri();
                fallbackResIds[i] = contact.getColorResId(-1);
            }
            imageView.showAvatarNames(pictureUris, firstLetters, fallbackResIds);
        }
        else
        {
            imageView.showAvatarFlags(new String[]{thread.getSenderFirstLetter()}, thread.getThreadId() == -200,
                    new int[]{thread.getColorIndex(-1)});
        }

    }

    /**
     * tileRequester must already be set by bindThread. Each item that arrives is treated as a
     * TileModel, marked with the pressed state and sent to the adapter.
     */
    private void fetchTileCard(final MagicCardRecyclerViewAdapter horizontalListAdapter, final Message2 message, String theUrl, boolean pressed)
    {
        tileRequester.requestQuery(MessageTilesUseCase.TileRequestType.GET_TILE_FROM_URL, theUrl, new Observer()
        {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object t)
            {
                applyTile((TileModel) t);
            }

            public void applyTile(TileModel list)
            {
                list.setSelected(pressed);
                horizontalListAdapter.onTileChanged(list, message);
            }

            @Override
            public void onError(Throwable e)
            {
                // On failure the message is marked as having no tile URL and the whole list is
                // refreshed so it is drawn again. Messages that are not MessageModel are left
                // unchanged.
                if(message instanceof MessageModel)
                {
                    MessageModel m = (MessageModel) message;
                    m.setNoTileUrl(true);
                    getMessagesAdapter(ChatFloatingView.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    /**
     * Works like the reply-row block in bindThread, but also sets the row VISIBLE when it is not
     * hidden. When the visibility changes, for example from GONE to VISIBLE, the heights are
     * worked out again after layout, because the input area has changed size.
     */
    public void setFastReplies(String[] fastReplies)
    {
        this.fastReplies = fastReplies;
        int visibility = mFastAnswerLyt.getVisibility();
        if(fastReplies != null && fastReplies.length == 3)
        {
            mAnswer1.setText(fastReplies[0]);
            mAnswer2.setText(fastReplies[1]);
            mAnswer3.setText(fastReplies[2]);
            boolean hiddenAll = false;
            if(fastReplies[0] == null || fastReplies[0].isEmpty())
            {
                mFastAnswerLyt.setVisibility(View.GONE);
                hiddenAll = true;
            }
            if(fastReplies[1] == null || fastReplies[1].isEmpty())
            {
                mFastAnswerLyt.setVisibility(View.GONE);
            }
            else
            {
                hiddenAll = false;
            }
            if(fastReplies[2] == null || fastReplies[2].isEmpty())
            {
                mFastAnswerLyt.setVisibility(View.GONE);
            }
            else
            {
                hiddenAll = false;
            }
            if(hiddenAll)
            {
                mFastAnswerLyt.setVisibility(View.GONE);
            }
            else
            {
                mFastAnswerLyt.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mFastAnswerLyt.setVisibility(View.GONE);
        }
        if(mFastAnswerLyt.getVisibility() != visibility)
        {
            mFastAnswerLyt.post(() -> refreshLayoutHeights());
        }

    }

    /**
     * Worked out on ACTION_DOWN and reused by the later events of the same gesture.
     */
    boolean outsideMessages = true;
    boolean outsideFirstItem = false;
    /**
     * A null event is reported as consumed. Every event notifies onTouch first. When
     * interceptSwipe returns true, the child views never see the event, and an
     * AndroidRuntimeException from them is printed and reported as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(ev == null)
        {
            return true;
        }
        if(dismissListener != null)
        {
            dismissListener.onTouch();
        }
        if(interceptSwipe(ev))
        {
            return true;
        }
        try
        {
            return super.dispatchTouchEvent(ev);
        }
        catch (AndroidRuntimeException aEx)
        {

            aEx.printStackTrace();
            return true;
        }
    }
    /**
     * Returns true only when it acts on a release, and then the event is consumed. Touches that
     * start inside the first visible row pass through to the list untouched.
     */
    private boolean interceptSwipe(MotionEvent event)
    {

        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Get the bounds of the first item
            View mClickedView = null;
            Rect firstItemRect = null;
            Rect boundingRect = new Rect();
            try
            {
                // The layout manager's child 0 is the first visible row. When there are no rows or
                // no layout manager the exception is caught, the rect stays null and
                // outsideFirstItem becomes false.
                mClickedView = mMessagesList.getLayoutManager().getChildAt(0);
                firstItemRect = new Rect();
                mClickedView.getGlobalVisibleRect(firstItemRect);
            }
            catch (Exception aEx)
            {

            }
            View mFloatingWindowView = mMessagesList;
            mFloatingWindowView.getGlobalVisibleRect(boundingRect);
            outsideMessages = !boundingRect.contains(
                    (int) event.getX(),
                    (int) event.getY());
            if(firstItemRect != null)
            {
                outsideFirstItem = !firstItemRect.contains(
                        (int) event.getX(),
                        (int) event.getY());
            }
            else
            {
                outsideFirstItem = false;
            }

        }
        if (outsideMessages || outsideFirstItem)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if(moveCount > 1)
                {

                    float upX = event.getRawX();
                    float upY = event.getRawY();

                    float deltaX = upX - downX;
                    float deltaY = upY - downY;

                    float threshold = 10;

                    // The move must be mostly vertical and longer than 10 px. For example, going
                    // from y=500 to y=540 with x changing by 5 gives deltaY = 40, which counts as
                    // a downward swipe.
                    if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > threshold)
                    {
                        // A downward finger move opens the chat when the list is at its top or the
                        // touch began outside the first row. An upward move dismisses the card
                        // when the list is at its bottom or the touch began outside the first row.
                        if(deltaY > 0)
                        {
                            if(swipeConsumed)
                            {
                                return false;
                            }
                            swipeConsumed = true;

                            if (!mMessagesList.canScrollVertically(-1) || outsideFirstItem)
                            {
                                if(clickListener != null)
                                {
                                    clickListener.onClick(null);
                                }
                            }
                        }
                        else
                        {
                            if(swipeConsumed)
                            {
                                return false;
                            }
                            swipeConsumed = true;
                            if (!mMessagesList.canScrollVertically(1) || outsideFirstItem)
                            {
                                if(dismissListener != null)
                                {
                                    dismissListener.onDismiss();
                                }
                            }
                        }
                        return true;
                    }
                }
                // A tap, or a move too short to be a swipe, inside the list but away from the
                // first row opens the chat.
                if(!outsideMessages && outsideFirstItem)
                {
                    if(swipeConsumed)
                    {
                        return false;
                    }
                    swipeConsumed = true;
                    if(clickListener != null)
                    {
                        clickListener.onClick(null);
                    }
                    return true;
                }
                // Clearing the start point lets the next gesture begin from scratch.
                downX = 0f;
                downY = 0f;
                moveCount = 0;
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // When no ACTION_DOWN was recorded, the first move becomes the start point. A real
                // start at raw (0, 0) is also taken as unset.
                if(downX == 0f && downY == 0f)
                {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moveCount = 0;
                }
                moveCount++;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Save the ACTION_DOWN coordinate
                downX = event.getRawX();
                downY = event.getRawY();
                moveCount = 0;
            }
        }
        return false;
    }

    /**
     * Only the form "#RRGGBB" is treated as a colour, and a parse failure is ignored. For example,
     * "#336699" becomes a colour, while "#80336699" has 9 characters and is loaded through Glide
     * at screen size.
     */
    public void setBackgroundImage(String backgroundImage)
    {
        if (backgroundImage.startsWith("#") && backgroundImage.length() == 7)
        {
            try
            {
                int color = Color.parseColor(backgroundImage);
                mBackgroundImage.setBackgroundColor(color);
            }
            catch (Exception aE)
            {

            }

        }
        else
        {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            requestManager.load(backgroundImage)
                    .apply(new RequestOptions().override(width, height))
                    .into(mBackgroundImage);
        }


    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // About 50 ms after attach, posts the quit event unless home was pressed. It then slides
        // the answer row's left margin from its current value to 0 over 200 ms, asking for layout
        // on each frame.
        mMessagesList.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(!FloatingChatService.homePressed)
                {
                    StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.QUIT_CHAT_HEAD_ACTIVITY));
                }
                // The cast requires the answer row's parent to be a RelativeLayout.
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFastAnswerLyt.getLayoutParams();
                int marginEnd = params.leftMargin;
                // Set the AnimatorUpdateListener
                ValueAnimator marginAnimator = ValueAnimator.ofInt(marginEnd, 0);

                marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        params.leftMargin = animatedValue;
                        mFastAnswerLyt.requestLayout();
                    }
                });
                marginAnimator.setDuration(200);
                marginAnimator.start();
            }
        }, 50);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            // Clears Glide's request for the background image so its load stops with the view. Any
            // Throwable here is ignored so that super still runs.
            requestManager.clear(mBackgroundImage);
        }
        catch (Throwable t)
        {

        }

        super.onDetachedFromWindow();
    }

    /**
     * Implemented by the card's owner. onTouch runs for every touch event, onHide and onCollapse
     * run before the floating activity opens, and onDismiss runs on every path that closes the
     * card.
     */
    public interface DismissListener
    {
        void onCollapse();
        void onHide();
        void onTouch();
        void onDismiss();
    }

}
