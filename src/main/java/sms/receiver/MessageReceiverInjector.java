/*
 * Static setters that fill the four package-private dependencies of a MessageReceiverBase. isSpam
 * reads dataSource, threadStore and spamFilterSource, so those must be set before it runs.
 */
package sms.receiver;

import app.chat.tasks.EmojiTextQuery;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;

public abstract class MessageReceiverInjector {

    public static void injectNotifier(MessageReceiverBase receiver, EmojiTextQuery notifier) {
        receiver.notifier = notifier;
    }

    public static void injectDataSource(MessageReceiverBase receiver, MessagesDataSource messagesDataSource) {
        receiver.dataSource = messagesDataSource;
    }

    public static void injectThreadStore(MessageReceiverBase receiver, SpamEntryDao sentMessageDatabase) {
        receiver.threadStore = sentMessageDatabase;
    }

    public static void injectSpamFilterSource(MessageReceiverBase receiver, SpamFilterDao spamFilterRepository) {
        receiver.spamFilterSource = spamFilterRepository;
    }

}
