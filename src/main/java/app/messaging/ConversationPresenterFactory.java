/*
 * Dependency-injection provider that constructs a MessengerRepository from five other providers.
 * get() resolves each provider in turn, casts its value to the expected type and passes the values
 * to newInstance, which calls the constructor. create and the constructor only store the
 * providers.
 */
package app.messaging;

import javax.inject.Provider;


import android.app.Activity;

import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;

/**
 * Builds a new MessengerRepository on every get(); nothing is cached. All providers are resolved
 * at that moment.
 */
public final class ConversationPresenterFactory implements Provider {
    /**
     * These are raw providers, so their types are checked only by the casts in get; a mismatch
     * throws ClassCastException there, not at construction.
     */
    private final Provider activityProvider;
    private final Provider dataSourceProvider;
    private final Provider spamDaoProvider;
    /**
     * contactsDaoProvider must yield a SpamFilterDao and messageCounterProvider a RetryEntryDao,
     * matching the fourth and fifth constructor arguments.
     */
    private final Provider contactsDaoProvider;
    private final Provider messageCounterProvider;

    public ConversationPresenterFactory(Provider activityProvider, Provider dataSourceProvider, Provider spamDaoProvider,
                                        Provider contactsDaoProvider, Provider messageCounterProvider) {
        this.activityProvider = activityProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.spamDaoProvider = spamDaoProvider;
        this.contactsDaoProvider = contactsDaoProvider;
        this.messageCounterProvider = messageCounterProvider;
    }

    @Override
    public MessengerRepository get() {
        // Builds a new repository on every call, invoking the providers in declaration order each
        // time.
        return newInstance((Activity) activityProvider.get(), (MessagesDataSource) dataSourceProvider.get(),
                (SpamEntryDao) spamDaoProvider.get(), (SpamFilterDao) contactsDaoProvider.get(),
                (RetryEntryDao) messageCounterProvider.get());
    }

    public static MessengerRepository newInstance(Activity activity, MessagesDataSource dataSource, SpamEntryDao spamDao,
                                                  SpamFilterDao contactsDao, RetryEntryDao messageCounter) {
        return new MessengerRepository(activity, dataSource, spamDao, contactsDao, messageCounter);
    }

    public static ConversationPresenterFactory create(Provider activityProvider, Provider dataSourceProvider, Provider spamDaoProvider,
                                                      Provider contactsDaoProvider, Provider messageCounterProvider) {
        return new ConversationPresenterFactory(activityProvider, dataSourceProvider, spamDaoProvider,
                contactsDaoProvider, messageCounterProvider);
    }
}
