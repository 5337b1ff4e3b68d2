/*
 * Message input field that connects keyboard input to chat listeners. Emoji keyboard actions
 * (backspace, sticker, GIF) are forwarded to the attachments and input listeners. Rich content
 * commits reach ContentSelectedListener through ContentCommitCallback, which reads the listener
 * through the static accessor. Touch-up events report focused or unfocused taps, and scroll
 * timestamps let callers check whether scrolling has settled. All listeners are dropped when the
 * view detaches.
 */
package com.stfalcon.chatkit.messages;

import app.emoji.picker.SortableName;

import app.giphy.GiphyGif;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import androidx.appcompat.widget.AppCompatEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MessageEditText extends AppCompatEditText {
    private MessageInput.AttachmentsListener attachmentsListener;
    private MessageInput.InputListener inputListener;
    private ContentSelectedListener contentSelectedListener;
    private TouchUpListener touchUpListener;
    private float touchX;
    private float touchY;
    private boolean focusableOnTouch;
    /**
     * Set on every scroll change. Because it starts at 0, the scroll counts as settled until the
     * first scroll happens.
     */
    long lastScrollTime = 0;

    public MessageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /** Backspace from the emoji keyboard. */
    public void b() {
        // Dispatches a single ACTION_DOWN delete key event, so the editor deletes text as for a
        // key press, then notifies the input listener.
        dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
        if(inputListener != null) {
            inputListener.onBackspace();
        }
    }

    /** A sticker committed from the emoji keyboard. */
    public void c(SortableName emoji) {
        if(attachmentsListener != null){
            // The sticker name combines a prefix with the current millisecond. Two stickers sent
            // in the same millisecond get the same name.
            attachmentsListener.d(emoji.getText(),"mc_sticker_" + System.currentTimeMillis());
        }
    }

    /** A GIF committed from the emoji keyboard. */
    public void d(GiphyGif gifCommitted) {
        if(attachmentsListener != null){
            attachmentsListener.k(gifCommitted.getUrl());
        }
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public void setFocusableOnTouch(boolean focusableOnTouch) {
        this.focusableOnTouch = focusableOnTouch;
    }

    // True once no scroll happened for more than 300 ms
    public boolean isScrollSettled(){
        // Example: after a scroll at t = 1000 ms, the call returns false at 1300 and true at 1301.
        return (System.currentTimeMillis() - lastScrollTime)>300;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection target = super.onCreateInputConnection(outAttrs);

        // Advertising these image types lets keyboards commit images. Those commits pass through
        // the wrapper to a fresh ContentCommitCallback for each connection.
        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[] {"image/png", "image/jpg", "image/jpeg", "image/gif", "image/x-ms-bmp"});

        return InputConnectionCompat.createWrapper(target, outAttrs, new ContentCommitCallback(this));

    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are cleared on detach, so the owner must set them again if the view is
        // attached once more.
        super.onDetachedFromWindow();
        attachmentsListener = null;
        inputListener = null;
        contentSelectedListener = null;
        touchUpListener = null;
        clearFocus();
    }

    @Override
    protected void onScrollChanged(int horiz, int vert,
                                   int oldHoriz, int oldVert) {
        // The timestamp is recorded before the superclass handles the scroll, so isScrollSettled
        // reflects this scroll right away.
        this.lastScrollTime = System.currentTimeMillis();
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(contentSelectedListener != null){
            contentSelectedListener.onSelectionChanged2(selStart, selEnd);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP notifies. The focused callback needs both focusable-in-touch-mode and the
        // focusableOnTouch flag; otherwise the unfocused one fires.
        if (event.getAction() == MotionEvent.ACTION_UP && touchUpListener != null) {
            if (isFocusableInTouchMode() && focusableOnTouch) {
                touchUpListener.onTouchUpFocused();
            }else{
                touchUpListener.onTouchUpUnfocused();
            }
        }
        // A failure in the superclass touch handling is printed and reported as consumed, so the
        // event does not pass on to parent views.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setAttachmentsListener(MessageInput.AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setContentSelectedListener(ContentSelectedListener contentSelectedListener){
        this.contentSelectedListener = contentSelectedListener;
    }

    public void setInputListener(MessageInput.InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setOnTouchUpListener(TouchUpListener listener) {
        touchUpListener = listener;
    }

    /**
     * Package-level accessor that lets ContentCommitCallback reach the private listener field.
     */
    static ContentSelectedListener getContentSelectedListener(MessageEditText editText){
        return editText.contentSelectedListener;
    }

    /**
     * Notified about committed rich content and selection changes.
     */
    public interface ContentSelectedListener {
        void onContentCommitted(String content);
        void onSelectionChanged2(int selStart, int selEnd);
    }

    public interface TouchUpListener {
        void onTouchUpFocused();
        void onTouchUpUnfocused();
    }
}
