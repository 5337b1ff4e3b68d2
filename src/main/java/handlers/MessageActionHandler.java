package handlers;

import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * Passes the selection of a chat's message list on to the chat screen, which shows the selection
 * bar with the actions for the selected messages.
 */
public class MessageActionHandler implements MessagesListAdapter.SelectionListener {

    private final ChatActivity activity;

    public MessageActionHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int count, boolean silent) {
        activity.onSelectionCountChanged(count, !silent);
    }
}
