package com.prirara.chat.sms.presentation.chat.mainactivity;

/**
 * Re-checks the list's scroll state each run, so it only gives a meaningful result after the list
 * has been laid out.
 */
class ChatActivity$StackFromEndUpdater implements Runnable {
    final ChatActivity activity;

    ChatActivity$StackFromEndUpdater(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Returns before getMessagesView() is reached when the field is still null.
        if (activity.mMessagesList == null) {
            return;
        }
        // Stack items from the end only while the list is too short to scroll.
        boolean canScroll = activity.getMessagesView().canScrollVertically(1) || activity.getMessagesView().canScrollVertically(-1);
        activity.getMessagesView().setStackFromEnd(!canScroll);
    }
}
