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
        // Returns when the list is not there (yet).
        com.stfalcon.chatkit.messages.MessagesList list = activity.getMessagesList();
        if (list == null) {
            return;
        }
        // Stack items from the end only while the list is too short to scroll.
        boolean canScroll = list.canScrollVertically(1) || list.canScrollVertically(-1);
        list.setStackFromEnd(!canScroll);

    }
}
