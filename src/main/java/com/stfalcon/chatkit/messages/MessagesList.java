/*
 * A RecyclerView for chat messages that reads its look from XML once, binds a MessagesListAdapter
 * with a matching layout manager, and offers helpers to scroll to, highlight and restyle messages.
 * The constructor parses MessageListStyle and InputStyle. applyAdapter passes both to the adapter
 * together with a new layout manager and scroll listener before calling super.setAdapter, because
 * the generic setAdapter throws. The restyling setters change the shared style object and, where
 * they call refreshAll, redraw bound rows. Layout completion goes to a static callback shared by
 * all instances, and height changes go out as a broadcast.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;

import com.prirara.chat.sms.R;
import android.os.AsyncTask;

public class MessagesList extends RecyclerView {

    /**
     * Maps progress t to 1 - e^(-t/decay)·cos(frequency·t): 0 at t = 0, then swinging around 1
     * with shrinking amplitude. With decay 0.20 and frequency 20 as used below, t = 1 gives about
     * 1 - 0.0067·0.41 ≈ 0.997.
     */
    class BounceInterpolator implements Interpolator {
        private double frequency;
        private double decay;

        BounceInterpolator(double decay, double frequency) {
            this.decay = decay;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            // Damped cosine oscillating around 1
            return (float) (Math.pow(Math.E, -time / decay) * -1.0 * Math.cos(frequency * time) + 1.0);
        }
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        // Any exception from the framework call is printed and swallowed instead of propagating;
        // draw, drawableStateChanged and setVisibility below follow the same pattern.
        try {

            super.dispatchWindowFocusChanged(hasFocus);

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    @Override
    public void draw(Canvas c) {


        try {

            super.draw(c);

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    @Override
    protected void drawableStateChanged() {

        try {

            super.drawableStateChanged();

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    @Override
    public void setVisibility(int visibility) {
        try {

            super.setVisibility(visibility);

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    private MessageListStyle style;
    private InputStyle inputStyle;
    /**
     * isAdapterBound is set only in applyAdapter. The other three flags are only ever set to true,
     * by the mark methods, and nothing in this class resets them.
     */
    private boolean isAdapterBound, datasetChanged, scrollPending, animationPending;

    /**
     * Static, so one callback serves every MessagesList; setting it again replaces it for all
     * instances.
     */
    private static LayoutCallback callback;

    /**
     * Sends an implicit broadcast with the difference in the height_changed extra; a positive
     * value means the view got shorter.
     */
    private void sendBlurBroadcast(int heightDiff) {
        Intent intent = new Intent("com.example.app.REQUEST_BLUR");
        intent.putExtra("height_changed", heightDiff);

        if (getContext() != null) {
            getContext().sendBroadcast(intent);
        }

    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);

        initStyles(context, attrs);
    }

    private void initStyles(Context context, AttributeSet attrs) {
        style = MessageListStyle.parse(context, attrs);
        inputStyle = InputStyle.parse(context, attrs);

    }

    /**
     * The broadcast is handed to AsyncTask.execute rather than sent from inside the size-change callback.
     */
    private void dispatchHeightChanged(int heightDiff) {
        // AsyncTask.execute queues the runnable on AsyncTask's shared serial executor, so
        // successive height changes are sent in order on a background thread.
        AsyncTask.execute(() -> sendBlurBroadcast(heightDiff));
    }

    public static void setCallback(LayoutCallback callback) {
        MessagesList.callback = callback;
    }

    public interface LayoutCallback {
        void onLayoutFinished();
    }

    /**
     * Tells whether the list can scroll more than the given slack in a direction, negative meaning
     * towards the top. With range (scroll range minus extent) 1000 and slack 50, up is true when
     * offset > 50 and down when offset < 949. Content that fits, with range 0, gives false both
     * ways.
     */
    public boolean canScrollBeyond(int direction, int distanceInsensitivityInPx){
        final int offset = computeVerticalScrollOffset();
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > distanceInsensitivityInPx;
        } else {
            return offset < range - 1 - distanceInsensitivityInPx;
        }
    }

    /**
     * Clears cached view holders so rows are created anew, then has the adapter refresh all rows;
     * returns this for chaining.
     */
    public MessagesList clearAdapterAndPool(){
        getRecycledViewPool().clear();

            if(getAdapter() != null) {
                MessagesListAdapter adapter = (MessagesListAdapter) getAdapter();
                adapter.refreshAll();
            }
        return this;
    }

    public boolean isDatasetChanged() {
        return datasetChanged;
    }

    /**
     * Uses the adapter position as given, unlike highlightMessage, which adds one. Nothing happens
     * when the row has no bound view or no bubble view. The animation is posted to the bubble's
     * queue, so it starts on a later pass of the message loop rather than inside this call.
     */
    public void highlightItem(int index){
        RecyclerView.ViewHolder vh = findViewHolderForAdapterPosition(index);
        if(vh != null){
            final ViewGroup container = (ViewGroup) vh.itemView.findViewById(R.id.bubble);
            if(container != null) {
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.highlight);

                        BounceInterpolator interpolator = new BounceInterpolator(0.20, 20);
                        animation.setInterpolator(interpolator);
                        container.startAnimation(animation);
                    }
                });
            }
        }
    }

    /**
     * Highlights the row one position after the adapter's position for the id, starting the
     * animation at once. Does nothing for a null id, another adapter type, an unknown id (-1) or a
     * row with no bound view.
     */
    public void highlightMessage(String messageId){
        if (messageId == null) {
            return;
        }
        if(getAdapter() != null && getAdapter() instanceof MessagesListAdapter){
            int index = ((MessagesListAdapter)getAdapter()).getPositionById(messageId);
            if(index == -1)
                return;
            index++;
            RecyclerView.ViewHolder vh = findViewHolderForAdapterPosition(index);
            if(vh != null){
                final ViewGroup container = (ViewGroup) vh.itemView.findViewById(R.id.bubble);
                if(container != null){
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.highlight);
                    BounceInterpolator interpolator = new BounceInterpolator(0.20, 20);
                    animation.setInterpolator(interpolator);
                    container.startAnimation(animation);
                }
            }
        }
    }

    public boolean isScrollPending() {
        return scrollPending;
    }

    public boolean isAnimationPending() {
        return animationPending;
    }

    public void refreshAdapter(){
        if(getAdapter() != null){
            getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Takes an int id, unlike the String-keyed methods. Scrolls to the found position plus one but
     * returns the position itself, or -1 when the id is unknown or no MessagesListAdapter is set.
     */
    public int scrollToMessageIndex(int messageId){
        if(getAdapter() != null && getAdapter() instanceof MessagesListAdapter){
            int index = ((MessagesListAdapter)getAdapter()).getPositionByMessageId(messageId);
            if(index == -1)
                return -1;

            scrollToPosition(index + 1);

            return index;
        }
        return -1;
    }

    /**
     * Returns -1 for an unknown id or a position outside the adapter. Above position 0 it first
     * scrolls to the row before, then to the row itself: a message at 7 gives scrollToPosition(6),
     * then (7), and returns 7.
     */
    public int scrollToMessageAndGetIndex(String messageId){
        if(getAdapter() != null && getAdapter() instanceof MessagesListAdapter){
            MessagesListAdapter adapter = (MessagesListAdapter) getAdapter();
            int index = adapter.getPositionById(messageId);
            if(index < 0 || index >= adapter.getItemCount()) {
                return -1;
            }

            if (index > 0)
                scrollToPosition(index - 1);

            scrollToPosition(index);

            return index;
        }
        return -1;
    }

    public void setMessagesAdapter(MessagesListAdapter adapter, boolean stackFromEnd) {
        applyAdapter(adapter, stackFromEnd, true);
    }

    /**
     * Both branches clear the item animator and attach a new vertical layout manager, differing
     * only in its type: ExtraSpaceLayoutManager when animate is true,
     * WrapContentLinearLayoutManager with 100 extra layout space otherwise. A null adapter still
     * replaces the layout manager.
     */
    public void applyAdapter(MessagesListAdapter adapter, boolean stackFromEnd, boolean animate) {

        // Computed only here, so a list bound while empty keeps onLayout from calling the callback
        // until applyAdapter runs again.
        this.isAdapterBound = adapter != null && !adapter.isEmpty();
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        if (animate) {

            setItemAnimator(null);
            ExtraLinearLayoutManager layoutManager = new ExtraSpaceLayoutManager(getContext(), RecyclerView.VERTICAL, stackFromEnd);
            setLayoutManager(layoutManager);
            if(adapter != null) {
                adapter.setLayoutManager(layoutManager);
                adapter.setHolderStyle(style);
                adapter.setMessageHolderCallback(inputStyle);
                addOnScrollListener(new MessagesScrollListener(layoutManager, adapter));
            }

        } else {

            setItemAnimator(null);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, stackFromEnd);
            layoutManager.setExtraLayoutSpace(100);
            setLayoutManager(layoutManager);
            if(adapter != null) {
                adapter.setLayoutManager(layoutManager);
                adapter.setHolderStyle(style);
                adapter.setMessageHolderCallback(inputStyle);
                addOnScrollListener(new MessagesScrollListener(layoutManager, adapter));
            }

        }
        super.setAdapter(adapter);
    }

    public MessageListStyle getMessageListStyle() {
        return style;
    }

    /**
     * Reads the flag through E2 on either of the two layout manager types set by applyAdapter; any
     * other manager, or none, gives false.
     */
    public boolean getStackFromEnd() {
        if (getLayoutManager() != null && getLayoutManager() instanceof WrapContentLinearLayoutManager)
            return ((WrapContentLinearLayoutManager) getLayoutManager()).E2();
        else if (getLayoutManager() != null && getLayoutManager() instanceof ExtraSpaceLayoutManager)
            return ((ExtraSpaceLayoutManager) getLayoutManager()).E2();
        return false;
    }

    public void markDatasetChanged() {
        this.datasetChanged = true;
    }

    public void markScrollPending() {
        this.scrollPending = true;
    }

    public void markAnimationPending(){
        this.animationPending = true;
    }

    public void scrollToMessageById(String messageId){
        if(getAdapter() != null && getAdapter() instanceof MessagesListAdapter){
            int index = ((MessagesListAdapter)getAdapter()).getPositionById(messageId);
            if(index == -1)
                return;
            smoothScrollToPosition(index + 1);
        }
    }

    /**
     * Sets primary colours from outgoingColor1 and secondary colours from outgoingColor2, skipping
     * either when it is 0. If any of the three hues lies strictly between 320 and 360, a
     * replacement colour with saturation 0.75 and value 1 becomes both accent and primary colour.
     * All rows are refreshed only when something counted as a change.
     */
    public void applyColorScheme(int incomingColor, int outgoingColor1, int outgoingColor2) {

        int prevIncomingColor = style.getPrimaryColor();
        int prevOutgoingColor1 = style.getSecondaryColor();

        boolean changed = false;

        if (outgoingColor1 != 0) {
            changed = true;
            style.setPrimaryColors(outgoingColor1,
                    ContextCompat.getColor(getContext(), R.color.bubble_accent),
                    Color.parseColor("#979797")

            );
        }
        if (outgoingColor2 != 0) {
            changed = true;
            style.setSecondaryColors(outgoingColor2,
                    ContextCompat.getColor(getContext(), R.color.bubble_accent),
                    Color.parseColor("#979797")
            );
        }


        int newIncomingColor = style.getPrimaryColor();
        int newOutgoingColor1 = style.getSecondaryColor();
        if(prevIncomingColor != newIncomingColor || prevOutgoingColor1 != newOutgoingColor1){
            changed = true;
        }

        float[] hsvColor = new float[3];
        float[] hsvIncomingColor = new float[3];
        float[] hsvOutgoingColor = new float[3];

        Color.colorToHSV(incomingColor, hsvColor);
        Color.colorToHSV(outgoingColor1, hsvIncomingColor);
        Color.colorToHSV(outgoingColor2, hsvOutgoingColor);


        // Any hue in the pink range (320..360) needs a replacement accent colour
        boolean fixTriColors = (hsvColor[0] > 320 && hsvColor[0] < 360)
                || (hsvIncomingColor[0] > 320 && hsvIncomingColor[0] < 360)
                || (hsvOutgoingColor[0] > 320 && hsvOutgoingColor[0] < 360);

        if (fixTriColors) {
            float[] corrected = new float[] { 340, 0.75f, 1 };

            // Pick the first 60-degree hue sector that none of the colours falls into
            for (int i = 0; i < 5; i++) {
                // Hues 330, 10 and 200 fall in sectors 5, 0 and 3, so i = 1 is the first free one
                // and the hue becomes 40 + 60 = 100. Since one hue is always in sector 5 here, at
                // most two of sectors 0 to 4 are taken and the loop always replaces the starting
                // 340.
                if (    ((int)hsvColor[0] / 60 != i)
                     && ((int)hsvIncomingColor[0] / 60 != i)
                     && ((int)hsvOutgoingColor[0] / 60 != i)
                ) {
                    corrected[0] = 40 + i * 60;
                    break;
                }
            }

            int correctedColor = Color.HSVToColor(corrected);

            int prevIncomingBubbleColor = style.getAccentColor();
            int prevPrimaryColor = style.getPrimaryColor();

            // Writes and marks a change only when the accent or primary colour differs from the
            // corrected one, so repeating the same scheme adds no change here.
            if ( prevIncomingBubbleColor != correctedColor || prevPrimaryColor != correctedColor) {
                style.setAccentColor(correctedColor);
                style.setPrimaryColor(correctedColor);
                changed = true;
            }

        }

        if (changed && getAdapter() != null  && getAdapter() instanceof MessagesListAdapter) {
            ((MessagesListAdapter)getAdapter()).refreshAll();
        }
    }

    /**
     * Changes the style only, with no refresh, so bound rows keep the old size until rebound;
     * setDateHeaderTextSize and setMessageSpacing behave the same.
     */
    public void setMessageFontSize(int fontSize){
        style.setMessageFontSize(fontSize);
    }

    /**
     * Writes nothing and skips the refresh when neither radius differs; with updateAdapter false
     * the new radii are stored without redrawing bound rows.
     */
    public void updateBubbleRadii(int leftRadius, int rightRadius, boolean updateAdapter) {
        int prevLeft = style.getBubbleRadiusLeft();
        int prevRight = style.getBubbleRadiusRight();

        if (leftRadius != prevLeft || rightRadius != prevRight) {
            style.setBubbleRadiusLeft(leftRadius);
            style.setBubbleRadiusRight(rightRadius);

            if (updateAdapter && getAdapter() != null  && getAdapter() instanceof MessagesListAdapter) {

                ((MessagesListAdapter)getAdapter()).refreshAll();
            }
        }
    }

    public void setMessageSpacing(int messageSpacing) {
        style.setMessageSpacing(messageSpacing);
    }

    @Override
    public void onDraw(Canvas c) {



        super.onDraw(c);

    }

    /**
     * The callback fires after every layout pass while isAdapterBound holds, not just the first.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isAdapterBound && callback != null) {
            callback.onLayoutFinished();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes (e.g. keyboard) are reported
        if (w == oldw) {
            // Old minus new: shrinking from 1800 to 1200 sends 600, growing back sends -600. A
            // change that also alters the width, such as the first sizing from width 0, sends
            // nothing.
            int heightDiff = oldh - h;
            if (Math.abs(heightDiff) != 0) {
                dispatchHeightChanged(heightDiff);
            }
        }
    }

    /**
     * Colours the date headers: background and text. With refresh, bound rows are redrawn.
     */
    public void setDateHeaderColors(int background, int text, boolean refresh) {
        style.setDateHeaderColors(background, text);
        // instanceof is false for a null adapter, so no separate null check is needed.
        if (refresh && getAdapter() instanceof MessagesListAdapter) {
            ((MessagesListAdapter) getAdapter()).refreshAll();
        }
    }

    public void setDateHeaderTextSize(int dateHeaderTextSize) {
        style.setDateHeaderTextSize(dateHeaderTextSize);
    }

    /**
     * Redraws bound rows at once through refreshAll.
     */
    public void setIncomingBubbleColor(int incomingBubbleColor) {
        style.setIncomingBubbleColor(incomingBubbleColor);
         if(getAdapter() != null && getAdapter() instanceof MessagesListAdapter) {
             ((MessagesListAdapter)getAdapter()).refreshAll();
         }
    }

    public void setSenderName(int senderNameSize, String senderNameFont){
        style.setSenderNameSize(
                senderNameSize
        );
        style.setSenderNameFont(
                senderNameFont
        );
         if(getAdapter() != null && getAdapter() instanceof MessagesListAdapter) {
             ((MessagesListAdapter)getAdapter()).refreshAll();
         }
    }

    /**
     * Java picks this overload for any argument typed as MessagesListAdapter, binding with
     * stackFromEnd true through the ExtraSpaceLayoutManager path.
     */
    public void setAdapter(MessagesListAdapter adapter) {
        this.setMessagesAdapter(adapter, true);
    }

    /**
     * Rejects every other adapter; binding goes through applyAdapter, which calls super.setAdapter
     * directly.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        throw new IllegalArgumentException("You can't set adapter to MessagesList. Use #setAdapter(MessagesListAdapter) instead.");
    }

    /**
     * Has an effect only while the ExtraSpaceLayoutManager from applyAdapter is in use, so it must
     * be called after binding.
     */
    public void setInput(View input) {
        if(getLayoutManager() instanceof ExtraSpaceLayoutManager){
            ((ExtraSpaceLayoutManager)getLayoutManager()).setExtraView(input);
        }
    }

    /**
     * Writes through X2 on either manager type set by applyAdapter; with no manager or another
     * type the call does nothing.
     */
    public void setStackFromEnd(boolean stackFromEnd) {
        if (getLayoutManager() != null && getLayoutManager() instanceof WrapContentLinearLayoutManager)
            ((WrapContentLinearLayoutManager) getLayoutManager()).X2(stackFromEnd);
        else if (getLayoutManager() != null && getLayoutManager() instanceof ExtraSpaceLayoutManager)
            ((ExtraSpaceLayoutManager) getLayoutManager()).X2(stackFromEnd);
    }

}
