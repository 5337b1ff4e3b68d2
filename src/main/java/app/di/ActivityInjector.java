package app.di;

import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivity;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.chatpreference.ChatPreferencesActivity;
import com.prirara.chat.sms.presentation.contacts.ContactsActivity;
import com.prirara.chat.sms.presentation.launch.PermissionActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.presentation.ringtone.RingtoneActivity;
import com.prirara.chat.sms.presentation.settings.SettingsActivity;

import app.attachments.AttachmentPreviewDialog;
import app.di.providers.ActivityModule;

/**
 * <p>
 * Interface to inject activities and dialogs
 */
public interface ActivityInjector {

    /**
     * Does injection on the contacts activity
     *
     * @param instance ContactsActivity instance
     */
    void injectContactsActivity(ContactsActivity instance);

    /**
     * Does injection on the attachment preview dialog
     *
     * @param instance AttachmentPreviewDialog instance
     */
    void injectOptionsView(AttachmentPreviewDialog instance);

    /**
     * Does injection on the chat activity
     *
     * @param instance ChatActivity instance
     */
    void injectChatActivity(ChatActivity instance);

    /**
     * Performs injection on the chat floating activity
     *
     * @param instance ChatFloatingActivity instance
     */
    void injectChatFloatingActivity(ChatFloatingActivity instance);

    /**
     * Does injection on the chat permission activity
     *
     * @param instance PermissionActivity instance
     */
    void injectPermissionActivity(PermissionActivity instance);

    /**
     * Does injection on the chat ringtone activity
     *
     * @param instance RingtoneActivity instance
     */
    void injectRingtoneActivity(RingtoneActivity instance);

    /**
     * Does injection on the chat settings activity
     *
     * @param instance SettingsActivity instance
     */
    void injectSettingsActivity(SettingsActivity instance);

    /**
     * Does injection on the chat preference activity
     *
     * @param instance ChatPreferencesActivity instance
     */
    void injectChatPreferencesActivity(ChatPreferencesActivity instance);

    /**
     * Does injection on the messenger activity
     *
     * @param instance MessengerActivity instance
     */
    void injectMessengerActivity(MessengerActivity instance);

    /**
     * Does injection on the bubble activity
     *
     * @param instance ChatBubbleActivity instance
     */
    void injectChatBubbleActivity(ChatBubbleActivity instance);

    /**
     * <p>
     * injector factory object
     */
    abstract class Factory {
        /**
         * Both arguments are forwarded to the ActivityComponent builder. The class is abstract, so
         * it can't be instantiated, and it only holds this static method.
         */
        public static ActivityInjector create(
                AppComponent appComponentParam,
                ActivityModule modelParam) {

            return ActivityComponent.builder()
                    .appComponent(appComponentParam)
                    .activityModule(modelParam)
                    .build();
        }
    }
}
