package com.prirara.chat.sms.presentation.chat.floatingactivity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The floating chat of one thread shown inside a notification bubble (Android 11 and later). The
 * notification's bubble intent names the thread by its "th_id" extra. While a thread's bubble is
 * pinned, its notification is not cleared, so the bubble stays; dismissing the notification
 * unpins it (BubbleNotificationDismissReceiver).
 */
public class ChatBubbleActivity extends ChatFloatingActivity {

    /** Notification ids, which are the thread ids, of the pinned bubbles. */
    private static final Set<Integer> pinnedThreads = Collections.synchronizedSet(new HashSet<>());

    TextView mDateTv;
    TextView mDateTvSecond;

    public static boolean isThreadPinned(int notificationId) {
        return pinnedThreads.contains(notificationId);
    }

    public static void setThreadPinned(int notificationId, boolean pinned) {
        if (pinned) {
            pinnedThreads.add(notificationId);
        } else {
            pinnedThreads.remove(notificationId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long threadId = getIntent().getLongExtra("th_id", -1L);
        if (getIntent().getParcelableExtra("thread") == null && threadId != -1L) {
            getIntent().putExtra("thread", new ThreadModel(threadId));
        }
        super.onCreate(savedInstanceState);
        // The bubble binding gives the sticky header dates their own names.
        mStickyHeaderDateValue = mDateTv;
        mStickyHeaderSecondDateValue = mDateTvSecond;
        if (threadId != -1L) {
            setThreadPinned((int) threadId, true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_chat_bubble);
        // The bubble layout has no overlay row (notification card, reply and expand buttons): the
        // shared screen code, from onCreate on, moves detached stand-ins that are never shown.
        mNotificationComponent = new RelativeLayout(this);
        mNotificationComponent.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        mReplyLyt = new RelativeLayout(this);
        mExpandButton = new ImageButton(this);
    }

    /**
     * The system collapses a bubble: a hidden keyboard does not shrink it to the overlay, whose
     * views the bubble layout does not have.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        if (visible || emojiOpening || emojiClosing) {
            super.onKeyboardVisibilityChanged(visible);
        }
    }
}
