/*
 * Shows a small floating row of quick-reaction emoji above a screen point and reports the tapped
 * emoji with a session and message id. show closes any earlier popup, builds one EmojiTextView per
 * string, measures the row and places it; each view's click closes the popup before calling the
 * listener. At most one PopupWindow is held, in popupWindow, which dismiss clears.
 */
package app.text.spans;

import app.chat.adapter.EmojiAdapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.prirara.chat.sms.R;
import com.vanniktech.emoji.EmojiTextView;

import app.emoji.EmojiViewUtils;

public class EmojiPickerPopup {
    private final View anchorView;
    private PopupWindow popupWindow;
    final EmojiAdapter.EmojiListener listener;

    /**
     * The listener may be null; clicks then only close the popup.
     */
    public EmojiPickerPopup(View anchorView,EmojiAdapter.EmojiListener listener) {
        this.anchorView = anchorView;
        this.listener = listener;
    }

    /**
     * Inflates one holder view per emoji into quickEmojiLayout; the click handlers capture this
     * call's session and message ids, so each show binds a fresh pair. An empty array gives an
     * empty row.
     */
    private View createPopupContent(Context context, int sessionId, int messageId, String[] quickEmojis) {
        View view = View.inflate(context, R.layout.layout_quick_emoji, null);
        LinearLayout emojiLayout = view.findViewById(R.id.quickEmojiLayout);
        LayoutInflater inflater = LayoutInflater.from(context);

        for (String emoji : quickEmojis) {
            EmojiTextView emojiView = (EmojiTextView) inflater.inflate(R.layout.layout_emoji_holder, emojiLayout, false);


            emojiView.setText(emoji);
            emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing first means the listener sees no popup showing and may open a new
                    // one.
                    dismiss();
                    EmojiAdapter.EmojiListener listener = EmojiPickerPopup.this.listener;
                    if (listener != null) {
                        listener.onEmojiClicked(emoji, sessionId, messageId);
                    }
                }
            });
            emojiLayout.addView(emojiView);
        }
        return view;
    }

    /**
     * The field is cleared only while the window is still showing; a window closed by an outside
     * tap stays referenced until the next dismiss or show, and isShowing reports false for it.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(Context context, int sessionId, int messageId, String[] quickEmojis, Point point) {

        // Dismiss any previous popups
        dismiss();

        View view = createPopupContent(context, sessionId, messageId, quickEmojis);
        // Create PopupWindow
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a non-null empty background let a tap outside close
        // the popup, and the input method mode keeps the keyboard from opening.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(context.getResources(), (android.graphics.Bitmap) null));

        // Measure popup
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The content is not laid out yet, so it is measured with unspecified constraints to get
        // its natural size for positioning.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        // Calculate position
        int margin_10 = EmojiViewUtils.dpToPx(context, 10f);
        // Centers the popup horizontally on the point with its bottom edge 10 dp above it.
        // Example: point (500, 800), size 400x120 and a 30 px margin give (300, 650).
        Point location = new Point(point.x - width / 2, point.y - height - margin_10);

        // Show PopupWindow
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location.x, location.y);
        EmojiViewUtils.fixPopupLocation(popupWindow, location);
    }
}
