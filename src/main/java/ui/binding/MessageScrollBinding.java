/*
 * Binds the scrolling message block: a RelativeLayout root with an action button, an
 * auto-adjusting message text, a title and a ScrollView. It has no inflate or getRoot;
 * RelativeLayoutBinding finds this block by its message_scroll ID and calls bind on it, so a
 * failure here surfaces through that bind.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirara.chat.sms.view.AutoAdjustTextView;

public final class MessageScrollBinding {
    private final RelativeLayout rootView;
    /**
     * Found under the action_button ID.
     */
    public final Button primaryButton;
    public final RelativeLayout loadingView;
    /**
     * Found under message_text; message_title backs titleText.
     */
    public final AutoAdjustTextView messageText;
    public final TextView titleText;
    public final ScrollView scrollView;

    private MessageScrollBinding(RelativeLayout relativeLayout,
                                 Button button,
                                 RelativeLayout relativeLayout2,
                                 AutoAdjustTextView autoAdjustTextView,
                                 TextView textView,
                                 ScrollView scrollView) {
        this.rootView = relativeLayout;
        this.primaryButton = button;
        this.loadingView = relativeLayout2;
        this.messageText = autoAdjustTextView;
        this.titleText = textView;
        this.scrollView = scrollView;
    }

    public static MessageScrollBinding bind(View view) {
        // i is set before each lookup so the exception names the first ID that returned null.
        int i = R.id.action_button;
        Button button = (Button) ViewFinder.findChildById(view, R.id.action_button);
        if (button != null) {
            // Cast right after the button is found, so a root that is not a RelativeLayout throws
            // ClassCastException before the remaining children are searched.
            RelativeLayout relativeLayout = (RelativeLayout) view;
            i = R.id.message_text;
            AutoAdjustTextView autoAdjustTextView = (AutoAdjustTextView) ViewFinder.findChildById(view, R.id.message_text);
            if (autoAdjustTextView != null) {
                i = R.id.message_title;
                TextView textView = (TextView) ViewFinder.findChildById(view, R.id.message_title);
                if (textView != null) {
                    i = R.id.scroll_view;
                    ScrollView scrollView = (ScrollView) ViewFinder.findChildById(view, R.id.scroll_view);
                    if (scrollView != null) {
                        // The root RelativeLayout serves as both rootView and loadingView.
                        return new MessageScrollBinding(relativeLayout,
                                button,
                                relativeLayout,
                                autoAdjustTextView,
                                textView,
                                scrollView);
                    }
                }
            }
        }
        // Reached by any failed lookup; only the first missing ID is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
