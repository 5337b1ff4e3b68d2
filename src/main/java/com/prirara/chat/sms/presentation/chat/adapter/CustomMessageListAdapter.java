/*
 * Extends the chat message list adapter with one extra carousel row of magic card tiles whose
 * presence and place come from the presenter held in chatCallbacks. Item count, view type and
 * binding translate displayed positions to underlying message indices around that row, and the
 * position-based refreshes shift message indices the other way. Several refreshes are not run
 * directly but handed to the presenter through runOnListener. The flags set by setLoading and
 * setEmptyState decide which slide animation animateTiles plays when the card row binds, and
 * tilesOffset carries the scroll shift between a slide-out and the next slide-in.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import app.chat.thread.ChatView;
import app.chat.thread.ChatImageLoader;
import app.chat.thread.ChatPresenterContract;
import app.chat.thread.ChatScreenView;
import app.chat.thread.VoidCallback;

import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.view.OverScrollBounceBehavior;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.DisplayUtils;
import app.core.Utils;

import common.ImageLoader;
import common.MessageQuoteCabout;
import common.MessageViewHolder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import media.MediaActionHandler;
import messaging.model.ImageMedia;
import messaging.model.Message2;
import com.bumptech.glide.RequestManager;

import app.utils.ColorUtils;
import app.utils.Logger;

import event.AppEvent;

/**
 * Message list adapter that inserts one extra magic card row. That row sits at list position
 * getSelectedTile() + getPlaceholderCount(), and positions after it map to the underlying list one index lower.
 */
public class CustomMessageListAdapter extends MessagesListAdapter implements ChatView {

    // View type of the magic card row
    private static final int VIEW_TYPE_MAGIC_CARD = 1321;

    // Properties
    private Context context;
    /**
     * Kept alongside the loaders built in the constructor, which receive the same request manager
     * directly.
     */
    private RequestManager imageLoader;
    /**
     * Decides whether the card row exists and where it sits; getItemCount and getItemViewType call
     * it without a null check.
     */
    private ChatPresenterContract chatCallbacks;
    private ChatScreenView actionListener;
    /**
     * Carousel adapter of the most recently created MagicCardViewHolder; null until one exists, in
     * which case refreshCards and updateItemAt skip it.
     */
    private MagicCardRecyclerViewAdapter magicCardAdapter;
    /**
     * tilesHidden makes the next card bind slide in and is cleared there; wideMode widens the row
     * during that slide; tilesEnabled, when false at the end of a slide-in, re-enables sending and
     * undoes the scroll shift.
     */
    private boolean tilesHidden, scrolling, wideMode, tilesEnabled;
    /**
     * tilesOffset is 0 or the card row height added by a slide-out; lastReadPosition is an index
     * into items of the last matched read receipt, -1 when none.
     */
    private int pendingPosition = -1, tilesOffset = 0, lastReadPosition;
    /**
     * Null until the adapter is attached, so clearRecycledViews does nothing before that.
     */
    private RecyclerView recyclerView;

    public CustomMessageListAdapter(Context context, RequestManager imageLoader, ChatPresenterContract chatCallbacks, ChatScreenView actionListener, Gson gson) {
        // The three helpers are static because they run inside the super call, before any field is
        // assigned, so they capture context and presenter as parameters instead.
        super("Me", createImageLoader(context, chatCallbacks, imageLoader), createTilesLoader(context, chatCallbacks), createClickHandler(chatCallbacks), false);

        this.context = context;
        this.imageLoader = imageLoader;
        this.chatCallbacks = chatCallbacks;
        this.actionListener = actionListener;
    }

    // Image loader for the message list; forwards image and action callbacks to the presenter.
    private static MediaActionHandler createImageLoader(final Context context, final ChatPresenterContract presenter, final RequestManager imageLoader) {
        return new MediaActionHandler() {

            @Override
            public void loadImage(final ImageView view, final String url, String s1, MediaActionHandler.ImageLoadType imageLoadType) {
                ChatImageLoader.displayImage(context, imageLoader, view, null, url, s1, imageLoadType, false, null);
            }

            @Override
            public void loadMedia(final ImageView view, ImageMedia media, MediaActionHandler.ImageLoadType imageLoadType) {
                ChatImageLoader.displayMedia(context, imageLoader, view, media, imageLoadType, new ChatImageLoader.ImageActionListener() {
                    @Override
                    public void onTagCleared(String text) {
                        if (presenter != null) {
                            presenter.setDraftText(text);
                        }
                    }

                    @Override
                    public void onTagSet(String tag) {
                        if (presenter != null) {
                            presenter.setSubject(tag);
                        }
                    }

                    @Override
                    public void onImageReady() {
                        if (presenter != null) {
                            presenter.showAttachments();
                        }
                    }
                });
            }

            @Override
            public void setActionCallback(MediaActionHandler.ActionCallback actionCallback) {
                // A null callback never reaches the presenter.
                if (actionCallback != null) {
                    presenter.setTileListener(actionCallback);
                }
            }

            @Override
            public int describeContents() {
                // The handler writes nothing to a Parcel, so none of its captured state travels
                // with it.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        };
    }

    // Click handler for message bubbles.
    private static ImageLoader createClickHandler(final ChatPresenterContract presenter) {
        // Tapping a message bubble runs markOutgoing on it.
        return message -> markOutgoing(presenter, message);
    }

    private static MessageQuoteCabout createTilesLoader(final Context context, final ChatPresenterContract presenter) {
        return new MessageQuoteCabout() {
            @Override
            public View createTilesView(ViewGroup group, Message2 message, boolean isVisible) {
                String txt = message.getText();
                // Only shortened-link messages get a tile carousel; any other message gets an
                // empty View.
                if (Utils.isShortenedLink(txt)) {
                    RecyclerView recycler = null;
                    // An existing RecyclerView child of the group is reused; if several exist, the
                    // last one found wins.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View v = group.getChildAt(i);
                        if (v instanceof RecyclerView) {
                            recycler = (RecyclerView) v;
                        }
                    }

                    // if message is just a link layout magic tiles in a recycler and return that view
                    if (recycler == null) {
                        recycler = new RecyclerView(context);
                    }

                    // The height matches the card row height set in onCreateViewHolder, less the 4
                    // dp added there.
                    int height = (int) Utils.getDialogWidth(group.getContext());
                    int width = (int) Utils.getScreenSize(group.getContext());
                    recycler.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    recycler.setHasFixedSize(true);
                    recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    // No item animator, so tile updates appear without change animations.
                    recycler.setItemAnimator(null);

                    MagicCardRecyclerViewAdapter adapter = new MagicCardRecyclerViewAdapter(context);
                    recycler.setAdapter(adapter);
                    // Only the first parsed tile is passed to the presenter; an empty list here
                    // would throw IndexOutOfBoundsException.
                    ArrayList tiles = ColorUtils.parseTiles(txt);

                    presenter.bindTile(adapter, message, (String) tiles.get(0), isVisible);
                    return recycler;
                }
                return new View(context);
            }

            @Override
            public void loadMessages(String s, boolean b, Observer observer) {
                presenter.loadMessages(s, b, observer);
            }

            @Override
            public void setTilesSelected(View v, boolean b) {
                if (v != null && v instanceof RecyclerView) {
                    RecyclerView recycler = (RecyclerView) v;
                    // Only the tile at adapter position 0 is toggled, and only once the carousel
                    // has laid out children; a selected carousel stops taking clicks and focus.
                    if (recycler.getChildCount() > 0 && recycler.findViewHolderForAdapterPosition(0) instanceof MagicCardRecyclerViewAdapter.TileViewHolder) {
                        ((MagicCardRecyclerViewAdapter.TileViewHolder) recycler.findViewHolderForAdapterPosition(0)).setSelectedState(b);
                        recycler.setClickable(!b);
                        recycler.setFocusable(!b);
                    }
                }
            }

            @Override
            public void bindTilesView(View v, Message2 message, boolean b) {
                String txt = message.getText();
                if (Utils.isShortenedLink(txt) && v != null && v instanceof RecyclerView) {
                    RecyclerView recycler = (RecyclerView) v;
                    // A carousel without a MagicCardRecyclerViewAdapter gets a new one; otherwise
                    // the existing adapter is told the message changed before the presenter binds
                    // the first tile again.
                    if (recycler.getAdapter() == null || !(recycler.getAdapter() instanceof MagicCardRecyclerViewAdapter)) {
                        MagicCardRecyclerViewAdapter adapter = new MagicCardRecyclerViewAdapter(context);
                        recycler.setAdapter(adapter);
                        ArrayList tiles = ColorUtils.parseTiles(txt);
                        presenter.bindTile(adapter, message, (String) tiles.get(0), b);
                    } else {
                        // update our adapter
                        MagicCardRecyclerViewAdapter adapter = (MagicCardRecyclerViewAdapter) recycler.getAdapter();
                        adapter.onTileChanged(null, message);
                        ArrayList tiles = ColorUtils.parseTiles(txt);
                        presenter.bindTile(adapter, message, (String) tiles.get(0), b);
                    }

                }
            }
        };
    }

    // Sets the tapped message's type to 5, posts an outgoing status event and passes the
    // message id to the presenter.
    private static void markOutgoing(final ChatPresenterContract presenter, final Message2 message) {
        // Message2 instances that are not MessageModel are ignored.
        if (message instanceof MessageModel) {
            ((MessageModel) message).setMessageType(5);
            // The status event is posted before the presenter is told, and both use the same model
            // after its type is set to 5.
            Utils.postStatusEvent(new AppEvent((MessageModel) message, AppEvent.AppEventType.OUTGOING_MESSAGE_STATUS));

            MessageModel model = (MessageModel) message;
            presenter.updateMessageStatus(model.getMessageId(), model.isMms());
        }
    }

    /**
     * Example: getSelectedTile() 3 and getPlaceholderCount() 2 put the card at 5. Position 7 maps to 6, and
     * positions up to 5 are unchanged.
     */
    private int toAdapterPosition(int position) {
        // positions after the magic card row are shifted back by that row
        int p = position;
        if (position > chatCallbacks.getSelectedTile() + getPlaceholderCount()) {
            // Without a card row the shift is 0, so every position passes through unchanged.
            p = position - (chatCallbacks.hasMagicCardRow() ? 1 : 0);
        }
        return p;
    }

    @Override
    public int getItemCount() {
        // One extra row while the presenter reports a card row, so the parent's count covers only
        // messages.
        if (chatCallbacks.hasMagicCardRow()) {
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The card position is tested first; every other position is mapped so the parent sees
        // message indices.
        if (chatCallbacks.hasMagicCardRow() && position == chatCallbacks.getSelectedTile() + getPlaceholderCount()) {
            return VIEW_TYPE_MAGIC_CARD;
        } else {
            return super.getItemViewType(toAdapterPosition(position));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so clearRecycledViews can reach the pool.
        this.recyclerView = recyclerView;
    }

    // Clears the RecyclerView's recycled view pool so views are rebound with fresh data.
    public void clearRecycledViews() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
    }

    // Refreshes all list items and tile cards.
    private void refreshCards() {
        // Each refresh sits in its own try, so a failure in the message list still lets the
        // carousel refresh; exceptions are printed, not rethrown.
        try {
            clearRecycledViews();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (magicCardAdapter != null) {
            try {
                magicCardAdapter.clearRecycledViews();
                magicCardAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ChatView interface method — rebinds the message at the given position from its data model.
    @Override
    public void setMessageCount(int position) {
        // Negative positions are ignored, and the rebind is deferred through the presenter.
        if (position < 0) return;
        runOnListener(() -> updateItemAt(position));
    }

    // Rebinds the item of the message with the given id, taking the magic card row into account.
    @Override
    public void showTitle(String s) {
        int index = findPositionById(s);
        // Maps a message index to a displayed position, the reverse of toAdapterPosition: with
        // selected tile 3 and 2 placeholders, index 5 becomes 6 and index 4 stays 4. A negative
        // index below that threshold stays negative, so notifyItemAt refreshes every item.
        int position = index >= chatCallbacks.getSelectedTile() + getPlaceholderCount() ? index + (chatCallbacks.hasMagicCardRow() ? 1 : 0) : index;
        runOnListener(() -> notifyItemAt(position));
    }

    // Rebinds a single item at the given position, or all items if the position is negative.
    private void notifyItemAt(int position) {
        try {
            clearRecycledViews();
            // A negative position falls back to a full refresh.
            if (position >= 0) {
                notifyItemChanged(position);
            } else {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ChatView interface method — refreshes all cards and rebinds all list items.
    @Override
    public void refresh() {
        runOnListener(() -> refreshCards());
    }

    @Override
    public void bindItem(MessageViewHolder holder, int position) {
        // Called on every bind, whether the row is the card or a message.
        chatCallbacks.showKeyboard();
        if (holder instanceof MagicCardViewHolder) {
            animateTiles((MagicCardViewHolder) holder);
        } else {
            int p = toAdapterPosition(position);

            // Stores the displayed position, card row included, on the underlying item at its
            // message index.
            items.get(p).position = position;

            // Binding the top row notifies the presenter.
            if (position == 0) {
                chatCallbacks.isMessageInView();
            }
            super.bindItem(holder, p);
        }

        if (chatCallbacks.hasMagicCardRow()) {
            // While a card row exists, every bind overwrites pendingPosition with the presenter's
            // tile count, replacing any value from setMessageId.
            pendingPosition = chatCallbacks.getTileCount();
        }
    }


    @Override
    public void setMagicCardStatus(Message2 message) {
        if (message instanceof MessageModel) {
            ((MessageModel) message).setNoTileUrl(true);
            clearRecycledViews();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColorResId(String s) {
        // Returns the message's index from findPositionById, not adjusted for the card row.
        return findPositionById(s);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MAGIC_CARD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_carousel, parent, false);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // The card row is the dialog width plus 4 dp tall, the same base height the inline
            // tile carousels use.
            layoutParams.height = (int) Utils.getDialogWidth(parent.getContext()) + (int) Utils.dpToPx(parent.getContext(), 4.0F);
            v.setLayoutParams(layoutParams);
            return new MagicCardViewHolder(v);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void setLoading(boolean b, boolean b1) {
        // Arms a slide-in for the next card bind and stores the two flags that animateTiles reads.
        tilesHidden = true;
        scrolling = false;
        tilesEnabled = b;
        wideMode = b1;

        // Refreshes once for each item whose magic card status is not NO_MC. Items that are not
        // Message2 are skipped.
        for (int i = 0; i < items.size(); i++) {
            // If no item qualifies, nothing is refreshed, though the flags above have still
            // changed.
            Object item = items.get(i).item;
            if (item instanceof Message2) {
                if (((Message2) item).getMagicCardStatus(context) == Message2.MagicCardState.NO_MC) {
                    continue;
                }
                clearRecycledViews();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showMessages(ArrayList readReceipts) {
        lastReadPosition = -1;
        // Collection runs on the main thread; matched ids are removed from the passed list as they
        // are found, so the caller's list is consumed.
        Observable.create(emitter -> collectReadReceipts(readReceipts, emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    private void updateReadItem(Integer pos) {
                        try {
                            clearRecycledViews();
                            // Same shift as showTitle: the item index moves down by one at or
                            // after the card position when a card row exists.
                            int p = pos >= chatCallbacks.getSelectedTile() + getPlaceholderCount() ? pos + (chatCallbacks.hasMagicCardRow() ? 1 : 0) : pos;
                            notifyItemChanged(p);
                        } catch (Exception e) {
                            Logger.logInfo("CustomMessageListAdapter", "Read Receipt: position failed: " + pos);
                        }
                    }

                    private void advanceReadPosition() {
                        try {
                            clearRecycledViews();
                            // onComplete only calls this when lastReadPosition is below the last
                            // item index, so next is a valid index into items.
                            int next = lastReadPosition + 1;
                            notifyItemChanged(next >= chatCallbacks.getSelectedTile() + getPlaceholderCount() ? next + (chatCallbacks.hasMagicCardRow() ? 1 : 0) : next);
                        } catch (Exception e) {
                            // nothing
                        }
                    }

                    public void onReadPosition(Integer integer) {
                        runOnListener(() -> updateReadItem(integer));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs before the source collects, so the value set by collectReadReceipts
                        // survives to onComplete.
                        lastReadPosition = -1;
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                        // After all receipts are handled, the item following the last read message
                        // is rebound as well, unless nothing matched or the last match was the
                        // final item.
                        if (lastReadPosition > -1 && lastReadPosition < items.size() - 1) {
                            runOnListener(() -> advanceReadPosition());
                        }
                    }

                    @Override
                    public void onNext(Object next) {
                        // Each emitted value is an Integer index into items.
                        onReadPosition((Integer) next);
                    }
                });
    }

    // Stores the given position if it is positive.
    @Override
    public void setMessageId(int messageToScrollTo) {
        // Zero and negative values leave the previous pendingPosition in place.
        if (messageToScrollTo > 0) {
            pendingPosition = messageToScrollTo;
        }
    }

    @Override
    public void setEmptyState(boolean show) {
        tilesHidden = show;
        scrolling = false;
    }

    /**
     * Inner class so it can read chatCallbacks and replace the outer magicCardAdapter each time a
     * card holder is created.
     */
    public class MagicCardViewHolder extends MessageViewHolder {
        @BindView(2131362882)
        RecyclerView mTilesRecyclerView;
        private final LinearLayoutManager layoutManager;

        @BindView(2131362754)
        ImageView loader;
        @BindView(2131363461)
        ImageView wand;

        public MagicCardViewHolder(View itemView) {
            super(itemView);

            // Binding must come first; the annotated fields are null until it runs.
            ButterKnife.bind(this, itemView);

            mTilesRecyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            mTilesRecyclerView.setLayoutManager(layoutManager);
            mTilesRecyclerView.setItemAnimator(null);
            // Each new holder overwrites magicCardAdapter, so only the latest carousel is
            // refreshed by refreshCards and updateItemAt.
            magicCardAdapter = new MagicCardRecyclerViewAdapter(itemView.getContext(), chatCallbacks);
            mTilesRecyclerView.setAdapter(magicCardAdapter);

            com.bumptech.glide.Glide.with(itemView).asGif().load(R.drawable.ic_spinner).into(loader);

            mTilesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // State 0 is RecyclerView.SCROLL_STATE_IDLE; other states are ignored.
                    switch (newState) {
                        case 0:
                            // scrolling has stopped
                            if (chatCallbacks != null) {
                                chatCallbacks.isMessageInView();
                            }
                            break;
                    }
                }
            });

            // bind the overscroll recycler with our custom bounce behavior
            if (mTilesRecyclerView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mTilesRecyclerView.getLayoutParams();
                if (params.getBehavior() instanceof OverScrollBounceBehavior) {
                    ((OverScrollBounceBehavior) params.getBehavior()).setCallback(new OverScrollBounceBehavior.BounceCallback() {
                        // Lets the vibration fire once per pull past the threshold; reset whenever
                        // the pull drops back under it.
                        private boolean wasPulled;

                        @Override
                        public boolean onOverScroll(int amount, boolean isRelease) {
                            // Pulls of 120 or more show the spinner: at -130 while dragging the
                            // spinner shows, the first crossing vibrates and true is returned; on
                            // release at -130 only the wand turns to -75 and false is returned.
                            if (amount <= -120) {
                                if (!isRelease) {
                                    loader.setVisibility(View.VISIBLE);
                                    wand.setVisibility(View.GONE);
                                    if (!wasPulled) {
                                        Utils.vibrateShort(loader.getContext());
                                    }
                                    wand.setRotation(0);
                                    wasPulled = true;
                                } else {
                                    wand.setRotation(-75);
                                }
                                return !isRelease;
                            }
                            wasPulled = false;
                            loader.setVisibility(View.GONE);
                            wand.setVisibility(View.VISIBLE);
                            wand.setRotation(0);
                            // Between -120 and -50 the wand is opaque and turns with the pull: -80
                            // gives -35 degrees.
                            if (amount < -50) {
                                wand.setAlpha(1f);
                                wand.setRotation(amount + 45);
                            } else {
                                // Smaller pulls fade the wand in: -25 gives alpha 0.5.
                                float alpha = 1f / 50 * -amount;
                                wand.setAlpha(alpha);
                            }
                            // At -5 or above both indicators are hidden, overriding the visibility
                            // set just above.
                            if (amount >= -5) {
                                loader.setVisibility(View.GONE);
                                wand.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public void cancel() {
                            loader.setVisibility(View.GONE);
                            wand.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRelease() {
                            if (chatCallbacks != null) {
                                chatCallbacks.showProgress();
                            }
                        }

                        @Override
                        public void animateBack(long duration) {
                            Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.carousel_slide_in_right);
                            anim.setDuration(duration);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Clears any horizontal shift left from the pull before the
                                    // presenter is told.
                                    mTilesRecyclerView.setTranslationX(0f);
                                    chatCallbacks.setSendEnabled(false);
                                    chatCallbacks.dismissDialog();

                                    if (chatCallbacks != null) {
                                        chatCallbacks.isMessageInView();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            mTilesRecyclerView.startAnimation(anim);
                        }

                        @Override
                        public void onSnapBack() {
                            loader.setVisibility(View.GONE);
                            wand.setVisibility(View.GONE);
                            // Snapping back hides both indicators and asks the presenter for new
                            // tiles.
                            chatCallbacks.refreshTiles();
                        }
                    });
                }
            }
        }

        /**
         * The card row is bound through animateTiles in bindItem, so these hooks do nothing.
         */
        @Override
        public void onBind(Object o) {
        }

        @Override
        public void onContentClicked(Object o) {
        }
    }

    /**
     * Walks items in order and emits the index of every message whose id is in readReceipts,
     * removing each matched id so it is used once; stops early once the list is empty and
     * completes in every case.
     */
    private void collectReadReceipts(ArrayList readReceipts, ObservableEmitter emitter) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i).item;
            if (item instanceof Message2) {
                Message2 message = (Message2) item;
                // Checked before each message, so an empty receipt list ends the walk at the first
                // message.
                if (readReceipts.size() <= 0) break;
                if (message != null && message.getId() != null && readReceipts.contains(message.getId())) {
                    Logger.logInfo("CustomMessageListAdapter", "Read Receipts: id: " + message.getId());
                    readReceipts.remove(message.getId());
                    lastReadPosition = i;
                    emitter.onNext(i);
                }
            }
        }
        emitter.onComplete();
    }

    // Clears the RecyclerView pool before rebinding an item so it is rebound from the data model;
    // also refreshes the tile cards when the item is the selected tile.
    private void updateItemAt(int position) {
        try {
            // The position is passed to notifyItemChanged as given, without the card row shift.
            clearRecycledViews();
            notifyItemChanged(position);

            // When the position equals the selected tile, the carousel tiles are refreshed too.
            if (position == chatCallbacks.getSelectedTile()) {
                if (magicCardAdapter != null) {
                    magicCardAdapter.clearRecycledViews();
                    magicCardAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hands the callback to the presenter, which runs it.
    private void runOnListener(VoidCallback callback) {
        // With no presenter the callback is dropped and nothing runs.
        if (chatCallbacks != null) {
            chatCallbacks.setCallback(callback);
        }
    }

    private void animateTiles(final MagicCardViewHolder holder) {
        // There are three cases. Slide in after the tiles were hidden. Leave things as they are
        // when getSelectedTile() equals getHeaderCount() and the composer is disabled. Otherwise slide out.
        if (tilesHidden) {
            // swipe animation in for tiles
            tilesHidden = false;

            // The row is made twice the screen width before sliding in, and onAnimationEnd
            // restores it.
            if (wideMode) {
                // early set the width so the slide animation is smooth
                holder.itemView.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth(holder.itemView.getContext()) * 2);
                holder.mTilesRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.mTilesRecyclerView.requestLayout();
                holder.itemView.requestLayout();
            }

            Animation anim = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.carousel_slide_in_right);
            // fillAfter keeps the carousel at the animation's end state.
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrolling = false;

                    // The row's measured height is the scroll amount used to undo a slide-out
                    // shift.
                    int height = holder.itemView.getMeasuredHeight();
                    if (!tilesEnabled) {
                        if (chatCallbacks != null) {
                            chatCallbacks.setSendEnabled(true);
                            // Only undoes a shift a slide-out made: with height 300 and
                            // tilesOffset 300 it scrolls by -300 and leaves the offset 0.
                            if (tilesOffset > 0) {
                                chatCallbacks.scrollToPosition(-height);
                                tilesOffset -= height;
                            }
                        }
                    }
                    // Cleared after every slide-in, so the next one re-enables sending unless
                    // setLoading sets it again.
                    tilesEnabled = false;

                    // restore the normal widths after the animation
                    holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.mTilesRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.mTilesRecyclerView.requestLayout();
                    holder.itemView.requestLayout();

                    if (chatCallbacks != null) {
                        chatCallbacks.isMessageInView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // nothing
                }
            });

            holder.mTilesRecyclerView.startAnimation(anim);

        } else if (chatCallbacks.getSelectedTile() == getHeaderCount() && !chatCallbacks.isComposerEnabled()) {
            // no animation needed
        } else {
            // swipe animation out we moved the tiles
            holder.mTilesRecyclerView.scrollToPosition(0);
            Animation anim = AnimationUtils.loadAnimation(holder.mTilesRecyclerView.getContext(), R.anim.carousel_slide_out_left);
            anim.setFillAfter(true);
            holder.mTilesRecyclerView.startAnimation(anim);
            // The listener is attached after startAnimation; the animation begins on the next
            // draw, so onAnimationStart still reaches it.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        // The alert is shown only when the parent has a non-zero header count.
                        if (getHeaderCount() != 0) {
                            chatCallbacks.showAlert();
                        }

                        if (chatCallbacks != null) {
                            chatCallbacks.removeTile(getPlaceholderCount());
                            // The shift is applied only once: from 0 with a 300 px row it becomes
                            // 300 and scrolls by 300; later slide-outs leave it until a slide-in
                            // subtracts it.
                            if (tilesOffset == 0) {
                                tilesOffset += holder.itemView.getMeasuredHeight();
                                chatCallbacks.scrollToPosition(tilesOffset);
                            }
                        }
                    } catch (Exception e) {
                        // nothing
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The header count becomes the selected tile, so a later bind with the
                    // composer disabled takes the no-animation branch.
                    setHeaderCount(chatCallbacks.getSelectedTile());
                    if (chatCallbacks != null) {
                        chatCallbacks.isMessageInView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // nothing
                }
            });
        }
    }
}
