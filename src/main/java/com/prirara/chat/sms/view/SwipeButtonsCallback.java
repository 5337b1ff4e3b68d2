/*
 * Draws tappable action buttons behind RecyclerView rows while they are swiped with an
 * ItemTouchHelper, and snaps rows back by replaying a synthetic tap on them. onChildDraw scales
 * each swipe so a row moves only as far as its buttons are wide, gets the buttons from the
 * subclass's collectButtons once per adapter position, and paints them into the gap. onSwiped
 * makes the swiped row the active one and queues a settle action for it. On a FixedRecyclerView,
 * the touch listener then checks a finished tap against the painted button bounds, calls that
 * button's listener and posts the queued settle action. Button lists, offsets, open states and
 * text sizes are all keyed by adapter position, and stale entries stay until clearCaches,
 * removeCaches or resetItemState drop them.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.presentation.messenger.MessengerAdapterBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.DisplayUtils;

import app.core.Utils;

public abstract class SwipeButtonsCallback extends ItemTouchHelper.SimpleCallback {
    private final RecyclerView recyclerView;
    /**
     * Buttons used for tap hit-testing; onSwiped replaces this with the cached list of the swiped
     * position, or empties it when that position has no cache.
     */
    private List buttons;
    /**
     * Buttons per adapter position, filled lazily in onChildDraw so collectButtons runs once per
     * position until onSwiped or the cache methods clear it.
     */
    private final Map<Integer, List<SwipeButton>> buttonsCache;
    private boolean swipeEnabled;
    /**
     * Set during a down or move that is not outside the active row horizontally; while set, a
     * release does not hit-test the buttons.
     */
    private boolean buttonsShown;

    private float touchX;
    private float touchY;
    private boolean touchActive;
    /**
     * Static, so every instance shares the width last computed by a constructor: a quarter of the
     * screen width, e.g. 270 px on a 1080 px screen.
     */
    public static int buttonWidth;
    /**
     * Per adapter position: first holds the shrunk text size of left-swipe buttons, second that of
     * right-swipe buttons; 0 means not computed yet.
     */
    private static final Map<Integer, Pair<Float, Float>> textSizeCache = new HashMap<>();

    private float swipeThreshold = 0.5f;

    ItemTouchHelper itemTouchHelper;

    /**
     * At most one settle action per position; a non-empty map is what makes a position count as
     * active (see getCurrentPosition).
     */
    private final HashMap<Integer, Runnable> pendingActions = new HashMap();
    /**
     * Last dX drawn per position, compared with the next frame's dX to tell a growing swipe from a
     * shrinking one.
     */
    private final HashMap<Integer, Float> swipeOffsets = new HashMap();
    private int activePosition = -1; // Active position for touch handling
    private final HashMap<Integer, Boolean> leftOpenStates = new HashMap<>();
    private final HashMap<Integer, Boolean> rightOpenStates = new HashMap<>();

    public abstract int getOpenItemCount();

    private final FixedRecyclerView.TouchEventListener touchListener = new FixedRecyclerView.TouchEventListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // Touches are ignored unless a swiped row is waiting with a pending settle action.
            if (getActivePosition(SwipeButtonsCallback.this) < 0)
                return;

            Point point = new Point((int) event.getRawX(), (int) event.getRawY());
            RecyclerView recyclerView = getRecyclerView(SwipeButtonsCallback.this);
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(getActivePosition(SwipeButtonsCallback.this));
            if (viewHolder == null)
                return;

            boolean doesntContainVertically = false;
            boolean doesntContainHorizontally = false;
            View childView = viewHolder.itemView;
            Rect childRect = new Rect();
            childView.getGlobalVisibleRect(childRect);

            // Uses the odd flag name as it stands: it becomes true when the touch lies strictly
            // between the row's top and bottom.
            if (childRect.top < point.y && childRect.bottom > point.y) {
                doesntContainVertically = true;
            }

            // By operator grouping this is true for a touch left of a vertically matching row, or
            // right of the row at any height.
            if ((doesntContainVertically && childRect.left > point.x) || (childRect.right < point.x)) {
                doesntContainHorizontally = true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // Only the first event of a gesture records the start point, so a later move
                    // does not overwrite it; isTouchInside needs both points inside one button.
                    if (!isTouchActive(SwipeButtonsCallback.this)) {
                        setTouchX(SwipeButtonsCallback.this, event.getX());
                        setTouchY(SwipeButtonsCallback.this, event.getY());
                    }
                    setTouchActive(SwipeButtonsCallback.this, true);

                    if (!doesntContainHorizontally)
                        setButtonsShown(SwipeButtonsCallback.this, true);

                    break;
                case MotionEvent.ACTION_UP:
                    // A button fires only when no move or down inside the row's horizontal span
                    // set buttonsShown in this gesture.
                    if (doesntContainVertically && doesntContainHorizontally) {
                        if (!isButtonsShown(SwipeButtonsCallback.this)) {
                            Iterator iterator = getButtons(SwipeButtonsCallback.this).iterator();

                            while (iterator.hasNext()) {
                                SwipeButtonsCallback.SwipeButton tmpButton = (SwipeButtonsCallback.SwipeButton) iterator.next();
                                if (tmpButton.isTouchInside(event.getX(), event.getY(),
                                        getTouchX(SwipeButtonsCallback.this), getTouchY(SwipeButtonsCallback.this))) {
                                    // After a button's listener has run, the queued settle action
                                    // for the active row is posted so that the row slides back.
                                    postPending(SwipeButtonsCallback.this, SwipeButtonsCallback.this.getActivePosition(SwipeButtonsCallback.this));
                                    break;
                                }
                            }
                        }
                    }
                    // Every release resets both flags, so the next down starts a new gesture.
                    setButtonsShown(SwipeButtonsCallback.this, false);
                    setTouchActive(SwipeButtonsCallback.this, false);
            }
        }
    };

    public abstract void collectButtons(RecyclerView.ViewHolder viewHolder, List buttons);

    private void drawButtons(Canvas canvas, View childView, List buttons, int swipedPosition, float dX) {
        // 4 and 8 are ItemTouchHelper.LEFT and RIGHT; a negative dX is a left swipe.
        int buttonType = dX < 0.0F ? 4 : 8;
        float right = 0.0F;
        float left;
        // left-swipe buttons are laid out from the right edge, right-swipe buttons from the left edge
        if (buttonType == 4) {
            right = (float) childView.getRight();
            left = 0.0F;
        } else {
            left = (float) childView.getLeft();
        }

        int buttonCount = 0;
        Iterator iterator = buttons.iterator();

        while (iterator.hasNext()) {
            SwipeButton button = (SwipeButton) iterator.next();
            if (button.type == buttonType) {
                ++buttonCount;
            }
        }

        // Buttons share the gap equally: translated by -540 with two left buttons gives 270 px
        // each.
        float buttonLength = Math.abs(dX / buttonCount);

        for (iterator = buttons.iterator(); iterator.hasNext(); ) {
            SwipeButton button = (SwipeButton) iterator.next();
            if (button.type == buttonType) {
                // Left-swipe buttons stack leftwards from the row's right edge: with right 1080
                // and length 270 the rects are 810..1080, then 540..810.
                if (buttonType == 4) {
                    left = right - buttonLength;
                } else {
                    right = left + buttonLength;
                }

                RectF onScreen = new RectF(left, (float) childView.getTop(), right, (float) childView.getBottom());
                button.draw(canvas, onScreen, swipedPosition);
                // For right-swipe buttons left moves to the previous right edge; for left-swipe
                // ones right moves to the previous left edge.
                if (buttonType != 4) {
                    left = right;
                }

                right = left;
            }
        }

    }

    synchronized private void putSwipeOffset(int position, Float offset) {
        swipeOffsets.put(position, offset);
    }

    private int getCurrentPosition() {
        // Returns -1 whenever no settle action is queued, even if activePosition still holds a
        // position.
        return isPendingEmpty() ? -1 : activePosition;
    }

    /**
     * The lambda keeps the view holder it was made for, so it settles that holder even if its
     * position has changed by the time it runs.
     */
    private Runnable createSettleAction(RecyclerView.ViewHolder viewHolder) {
        return () -> {
            settleItem(viewHolder);
        };
    }

    private boolean isPendingEmpty() {
        return pendingActions.size() == 0;
    }

    private boolean isRightOpen(int position) {
        return Boolean.TRUE.equals(rightOpenStates.get(position));
    }

    private boolean isLeftOpen(int position) {
        return Boolean.TRUE.equals(leftOpenStates.get(position));
    }

    // simulates a tap on the item so that the item touch helper lets it settle
    private void settleItem(RecyclerView.ViewHolder viewHolder) {
        View foreground = viewHolder.itemView;
        float x = foreground.getX() + (float) foreground.getWidth() / 2.0F;
        float y = foreground.getY() + (float) foreground.getHeight() / 2.0F;
        long time = System.currentTimeMillis();
        // Actions 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP at the row's centre, the down
        // stamped 100 ms before the up.
        MotionEvent event = MotionEvent.obtain(time - 100L, time - 100L, 0, x, y, 0);
        MotionEvent release = MotionEvent.obtain(time, time, 1, x, y, 0);
        // The down goes through the intercept path and the up through onTouchEvent, as for a tap
        // that RecyclerView has intercepted.
        recyclerView.onInterceptTouchEvent(event);
        recyclerView.onTouchEvent(release);
    }

    private void updateOpenState(int position, boolean isRightOpen, int activePosition) {
        // Called with true when a swipe grows past half the row; the checks make the haptic
        // feedback fire once per change instead of on every frame.
        if (isRightOpen) {
            if (!this.isLeftOpen(position)) {
                leftOpenStates.put(position, true);
                rightOpenStates.put(position, false);
                // Also marks the previously active position, passed in by onChildDraw, as
                // right-open.
                rightOpenStates.put(activePosition, true);
                recyclerView.performHapticFeedback(1);
            }
        } else if (!this.isRightOpen(position)) {
            rightOpenStates.put(position, true);
            leftOpenStates.put(position, false);
            recyclerView.performHapticFeedback(1);
        }
    }

    synchronized private Float popSwipeOffset(int position) {
        // With no stored offset this yields 0, so the first swipe frame of a position always
        // counts as growing.
        return swipeOffsets.containsKey(position) ? swipeOffsets.remove(position) : 0;
    }

    /**
     * Walks the laid-out child indexes from 0.
     */
    private void closeOtherItems(RecyclerView.ViewHolder viewHolder) {
        Rect rect = new Rect();
        int index = 0;

        while (true) {
            if (index >= recyclerView.getChildCount()) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index));
            if (holder instanceof MessengerAdapterBase.ViewHolder && holder != viewHolder) {
                View foreground = holder.itemView;
                foreground.getGlobalVisibleRect(rect);
                // A row whose visible width is smaller than its full width is still translated
                // sideways, so it is settled at once; rows clipped only at the top or bottom keep
                // their full width.
                if (rect.width() < foreground.getWidth()) {
                    createSettleAction(holder).run();
                }
            }
            ++index;
        }
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // Starts at 0.5 and is changed by onSwiped to a count times half a button width.
        return this.swipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // A tenth of the default escape velocity, so a much slower fling already counts as a
        // swipe.
        return defaultValue * 0.1f;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Raises the cap ItemTouchHelper puts on measured fling speed fivefold.
        return defaultValue * 5.0f;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // While the subclass reports open items, rows get no swipe offset and no buttons are
        // drawn.
        boolean openLimit = getOpenItemCount() > 0;

        // Rows of other holder types, or all rows while swipe is disabled, are drawn with zero
        // translation, which pins them in place.
        if (viewHolder instanceof MessengerAdapterBase.ViewHolder && !openLimit && swipeEnabled) {
            int swipedPosition = viewHolder.getAbsoluteAdapterPosition();
            View itemView = viewHolder.itemView;
            if (swipedPosition < 0) {
                return;
            }

            float translationX;
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                Float oldDX = popSwipeOffset(swipedPosition);
                translationX = 0.0f;
                if (dX < 0 || dX > 0) {
                    int previousSide = getCurrentPosition();

                    // A swipe that is still growing and past half the row width posts the settle
                    // action of the previously active row, so that row closes before this one
                    // opens.
                    if (Math.abs(dX) > Math.abs(oldDX) && Math.abs(dX) > (float) itemView.getWidth() / 2.0F) {
                        postPending(this, this.getCurrentPosition());
                        updateOpenState(swipedPosition, true, previousSide);
                    } else if (Math.abs(dX) < Math.abs(oldDX)) {
                        updateOpenState(swipedPosition, false, previousSide);
                    }

                    List buttons = new ArrayList();
                    if (!buttonsCache.containsKey(swipedPosition)) {
                        // collectButtons fills a fresh list, which is cached even if it stays
                        // empty.
                        this.collectButtons(viewHolder, buttons);
                        buttonsCache.put(swipedPosition, buttons);
                    } else {
                        buttons = buttonsCache.get(swipedPosition);
                    }
                    if (buttons != null) {
                        int swipeType = dX < 0.0F ? 4 : 8;
                        int swiped = 0;

                        SwipeButton tmpButton;
                        // Counts only the buttons on the side being revealed; the count is added
                        // after each button is read.
                        for (Iterator iterator = buttons.iterator(); iterator.hasNext(); swiped += tmpButton.getType() == swipeType ? 1 : 0) {
                            tmpButton = (SwipeButton) iterator.next();
                        }

                        // the item only moves as far as its buttons are wide
                        translationX = swiped * dX * buttonWidth / itemView.getWidth();
                        // Example: row 1080 px, buttonWidth 270 px, two left buttons, dX -540
                        // gives 2 * -540 * 270 / 1080 = -270; at dX -1080 the row stops at -540,
                        // two buttons wide.
                        this.drawButtons(canvas, itemView, buttons, swipedPosition, translationX);
                    }
                } else {
                    // dX back at 0 after a non-zero offset means the row has returned, so its
                    // pending action and all open states are dropped.
                    if (oldDX < 0 || oldDX > 0) {
                        this.resetItemState(viewHolder);
                    }
                    translationX = dX;
                }

                // Stores the raw dX, not the scaled translation, so the next frame compares like
                // with like.
                this.putSwipeOffset(swipedPosition, dX);
            } else {
                translationX = dX;
            }
            super.onChildDraw(canvas, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, 0.0f, 0.0f, actionState, isCurrentlyActive);
        }
    }

    public SwipeButtonsCallback(RecyclerView recyclerView) {
        // No drag directions, swipe in both directions: 12 is ItemTouchHelper.LEFT | RIGHT.
        super(0, 12);
        this.recyclerView = recyclerView;
        this.buttons = new ArrayList();
        this.buttonsCache = new HashMap();
        SwipeButtonsCallback.buttonWidth = Math.round(DisplayUtils.getScreenWidth(recyclerView.getContext()) / 4.0F);
        // Only a FixedRecyclerView passes raw touches to touchListener; on other RecyclerViews the
        // buttons are drawn but never receive taps.
        if (recyclerView instanceof FixedRecyclerView) {
            ((FixedRecyclerView) recyclerView).setCustomOnTouchListener(this.touchListener);
        }
        this.swipeEnabled = true;
        attachToRecyclerView();
    }

    /**
     * Each call builds and attaches a new helper; the constructor already calls it once.
     */
    public void attachToRecyclerView() {
        this.itemTouchHelper = new ItemTouchHelper(this);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    /**
     * Static accessors taking the instance, used by the anonymous touch listener.
     */
    static List getButtons(SwipeButtonsCallback self) {
        return self.buttons;
    }

    static boolean isTouchActive(SwipeButtonsCallback self) {
        return self.touchActive;
    }

    static boolean isButtonsShown(SwipeButtonsCallback self) {
        return self.buttonsShown;
    }

    static float getTouchX(SwipeButtonsCallback self) {
        return self.touchX;
    }

    static float getTouchY(SwipeButtonsCallback self) {
        return self.touchY;
    }

    static RecyclerView getRecyclerView(SwipeButtonsCallback self) {
        return self.recyclerView;
    }

    static void setTouchActive(SwipeButtonsCallback self, boolean active) {
        self.touchActive = active;
    }

    static void setButtonsShown(SwipeButtonsCallback self, boolean shown) {
        self.buttonsShown = shown;
    }

    static void setTouchX(SwipeButtonsCallback self, float x) {
        self.touchX = x;
    }

    static void setTouchY(SwipeButtonsCallback self, float y) {
        self.touchY = y;
    }

    static int getActivePosition(SwipeButtonsCallback self) {
        return self.getCurrentPosition();
    }

    static void postPending(SwipeButtonsCallback self, int position) {
        self.postCachedAction(position);
    }

    public void clearCaches() {
        this.buttonsCache.clear();
        // textSizeCache is static, so clearing it also drops text sizes computed for other
        // instances.
        textSizeCache.clear();
    }

    public void removeCaches(int position) {
        this.buttonsCache.remove(position);
        textSizeCache.remove(position);
    }

    private void cacheSettleAction(int position) {
        // Positions below 0 and rows without a bound view holder queue nothing, which leaves
        // getCurrentPosition at -1.
        if (position > -1) {
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    synchronized (this.pendingActions) {
                        // Replaces any earlier action for this position, so at most one settle is
                        // queued per row.
                        this.pendingActions.put(position, this.createSettleAction(viewHolder));
                    }
                }
            }
        }
    }

    private synchronized void postCachedAction(int position) {
        synchronized (this.pendingActions) {
            Runnable r = null;

            try {
                // Removing before posting lets each queued action run at most once; a position
                // with nothing queued posts nothing.
                r = this.pendingActions.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            View view = this.recyclerView;
            if (view != null && r != null) {
                // The 100 ms delay lets the current gesture finish before the synthetic tap
                // arrives.
                view.postDelayed(r, 100);
            }
        }
    }

    public void disableSwipe() {
        this.swipeEnabled = false;
    }

    public void enableSwipe() {
        this.swipeEnabled = true;
    }

    public void resetItemState(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAbsoluteAdapterPosition();
        pendingActions.remove(position);

        if (activePosition == position) {
            activePosition = -1;
        }

        // Open states are cleared for every position, not only for this row.
        leftOpenStates.clear();
        rightOpenStates.clear();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDirection) {
        buttonsShown = false;
        int position = viewHolder.getAbsoluteAdapterPosition();
        if (this.buttonsCache.containsKey(position)) {
            // The tap hit-test in touchListener uses this list, so it has to match the buttons
            // just drawn for this row.
            buttons = this.buttonsCache.get(position);
        } else {
            buttons.clear();
        }

        // Every cached list is dropped, so each row calls collectButtons again on its next swipe.
        buttonsCache.clear();
        int swipedItem = 0;

        SwipeButton button;
        int index;
        for (Iterator iterator = buttons.iterator(); iterator.hasNext(); swipedItem += index == swipeDirection ? 1 : 0) {
            button = (SwipeButton) iterator.next();
            index = button.getType();
        }

        // Example: two buttons on the swiped side and buttonWidth 270 give a threshold of 2 * 0.5
        // * 270 = 270.
        if (swipedItem > 0) {
            SwipeButtonsCallback.this.activePosition = position;
            swipeThreshold = swipedItem * 0.5f * SwipeButtonsCallback.buttonWidth;
            cacheSettleAction(position);
            closeOtherItems(viewHolder);
        } else {
            // With no buttons on that side the row is settled at once instead of staying open.
            createSettleAction(viewHolder).run();
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    public interface ButtonClickListener {
        void onClick(int position);
    }

    public static class SwipeButton {
        private final String text;
        private final int iconRes;
        private Drawable icon;
        private int position;
        private final int color;
        private final int type;
        private RectF bounds;
        private final ButtonClickListener listener;

        public int getType() {
            return type;
        }

        public float getTextSize() {
            // Keyed by the position of the last draw; a button that was never drawn reads the
            // entry for position 0.
            Pair sizePair = SwipeButtonsCallback.textSizeCache.get(position);
            if (sizePair == null) {
                return 0;
            }

            return type == ItemTouchHelper.LEFT ? (Float) sizePair.first : (Float) sizePair.second;
        }

        public boolean hasTextSize() {
            Pair sizePair = SwipeButtonsCallback.textSizeCache.get(position);
            if (sizePair == null) {
                return false;
            }

            return type == ItemTouchHelper.LEFT ? (Float) sizePair.first > 0 : (Float) sizePair.second > 0;
        }

        public boolean isTouchInside(float touchX, float touchY, float startedTouchX, float startedTouchY) {
            if (bounds == null) {
                return false;
            }
            if (bounds.contains(touchX, touchY) && bounds.contains(startedTouchX, startedTouchY)) {
                listener.onClick(position);
                return true;
            }
            return false;
        }

        public void draw(Canvas canvas, RectF rect, int position) {
            this.position = position;
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(rect, paint);
            int iconSpace = 0;
            int iconMargin = 0;
            // Falls back to 30 px when no application context is available.
            int maxTextSize = 30;

            Context ctx = AndroidApplicationBase.getAppContext();
            if (ctx != null) {
                maxTextSize = (int) Utils.dpToPx(ctx, 15);
                paint.setTextSize(maxTextSize);
                iconMargin = (int) Utils.dpToPx(ctx, 2);
            }

            float height = rect.height();
            float width = rect.width();
            paint.setTextAlign(Paint.Align.LEFT);

            Rect buttonRect = new Rect();
            if (hasTextSize()) {
                paint.setTextSize(getTextSize());
                paint.getTextBounds(text, 0, text.length(), buttonRect);
            } else {
                paint.getTextBounds(text, 0, text.length(), buttonRect);
                float startTextSize = paint.getTextSize();
                // shrink the text in 10% steps until it fits the button
                for (int i = 0; buttonRect.width() >= buttonWidth * 3 / 4 && i < 4; i++) {
                    // Sizes are taken from the start size, not compounded: from 45 px the tries
                    // are 40.5, 36, 31.5 and 27, stopping once the text is narrower than three
                    // quarters of buttonWidth.
                    cacheTextSize((startTextSize * (10 - i - 1)) / 10);
                    paint.setTextSize(getTextSize());
                    paint.getTextBounds(text, 0, text.length(), buttonRect);
                }
            }

            int iconSize = 0;
            if (iconRes != 0) {
                Context appContext = AndroidApplicationBase.getAppContext();
                if (appContext != null) {
                    // The drawable is reloaded and tinted white on every draw.
                    icon = ContextCompat.getDrawable(appContext, iconRes);
                    if (icon != null) {
                        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

                        // The icon is a fifth larger than the full text size, e.g. 45 px text
                        // gives a 54 px icon.
                        iconSize  = maxTextSize + maxTextSize / 5;
                        iconSpace = iconSize + iconMargin;
                    }
                }
            }

            paint.setColor(Color.WHITE);
            // Centres text and icon together: with width 270, text width 100 and iconSpace 60 the
            // pair starts at 55, and the text starts after the icon at 115 (less the text bounds'
            // left offset).
            float textStart = width / 2.0f - (buttonRect.width() + iconSpace) / 2.0F - buttonRect.left;
            textStart += iconSpace;

            // ascent is negative, so this puts the baseline where the glyphs sit centred in the
            // button's height.
            float textVStart = height / 2.0f - (paint.ascent() + paint.descent()) / 2.0F;
            canvas.drawText(this.text, rect.left + textStart, rect.top + textVStart, paint);
            // Keeps the painted rect so that isTouchInside can hit-test the next tap.
            bounds = rect;
            this.position = position;

            if (icon != null) {
                int iconLeft = (int) (rect.left + textStart - iconSpace);
                int iconTop = (int) (rect.top  + height / 2.0f - iconSize/2);
                icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
                icon.draw(canvas);
            }
        }

        public void cacheTextSize(float textSize) {
            Pair sizePair = SwipeButtonsCallback.textSizeCache.get(position);
            // Only this button's side of the pair is replaced; the other side is kept or set to 0.
            if (type == ItemTouchHelper.LEFT) {
                SwipeButtonsCallback.textSizeCache.put(position,
                        Pair.create(textSize,
                                sizePair != null ? (Float) sizePair.second : 0));
            } else {
                SwipeButtonsCallback.textSizeCache.put(position,
                        Pair.create(sizePair != null ? (Float) sizePair.first : 0,
                                textSize));
            }
        }

        public SwipeButton(String text, int iconRes, int color, ButtonClickListener listener, int type) {
            this.text = text;
            this.iconRes = iconRes;
            this.color = color;
            this.type = type;
            this.listener = listener;
        }
    }
}
