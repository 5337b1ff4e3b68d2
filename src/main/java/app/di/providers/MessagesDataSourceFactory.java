/*
 * Builds a MessagesDataSource through AppModule.provideMessagesDataSource from an UpdateManager
 * and four DAOs, each resolved from its own provider when get() runs.
 */
package app.di.providers;

import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import verification.UpdateManager;

import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Builds a MessagesDataSource from five providers. All five are Provider, so swapping two of them in
 * the constructor, create or get still compiles and fails only at the cast.
 */
public final class MessagesDataSourceFactory implements Provider {
    private final AppModule module;

    private final Provider updateManagerProvider;

    /**
     * Together with the three fields below, it must yield RcsGroupDao, PreviewEntryDao,
     * SpamEntryDao and SpamFilterDao, in that order; the field names are the only thing that keeps
     * them apart.
     */
    private final Provider rcsGroupDaoProvider;

    private final Provider previewEntryDaoProvider;

    private final Provider spamEntryDaoProvider;

    private final Provider spamFilterDaoProvider;

    /**
     * Stores the providers without calling them, so nothing is resolved until get() runs.
     */
    public MessagesDataSourceFactory(AppModule module, Provider updateManagerProvider, Provider rcsGroupDaoProvider, Provider previewEntryDaoProvider, Provider spamEntryDaoProvider, Provider spamFilterDaoProvider) {
        this.module = module;
        this.updateManagerProvider = updateManagerProvider;
        this.rcsGroupDaoProvider = rcsGroupDaoProvider;
        this.previewEntryDaoProvider = previewEntryDaoProvider;
        this.spamEntryDaoProvider = spamEntryDaoProvider;
        this.spamFilterDaoProvider = spamFilterDaoProvider;
    }

    public static MessagesDataSourceFactory create(AppModule module, Provider updateManagerProvider, Provider rcsGroupDaoProvider, Provider previewEntryDaoProvider, Provider spamEntryDaoProvider, Provider spamFilterDaoProvider) {
        return new MessagesDataSourceFactory(module, updateManagerProvider, rcsGroupDaoProvider, previewEntryDaoProvider, spamEntryDaoProvider, spamFilterDaoProvider);
    }

    public static MessagesDataSource provideMessagesDataSource(AppModule module, UpdateManager updateManager, RcsGroupDao rcsGroupDao, PreviewEntryDao previewEntryDao, SpamEntryDao spamEntryDao, SpamFilterDao spamFilterDao) {
        // Passes the five dependencies to the module in parameter order, and the module adds the
        // application context itself; throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideMessagesDataSource(updateManager, rcsGroupDao, previewEntryDao, spamEntryDao, spamFilterDao));
    }

    @Override
    public MessagesDataSource get() {
        // Java evaluates the arguments left to right, so the UpdateManager provider is called
        // first, and a failure in one provider or cast stops the later ones from being called;
        // each successful call builds a new data source.
        return provideMessagesDataSource(module, (UpdateManager) updateManagerProvider.get(), (RcsGroupDao) rcsGroupDaoProvider.get(), (PreviewEntryDao) previewEntryDaoProvider.get(), (SpamEntryDao) spamEntryDaoProvider.get(), (SpamFilterDao) spamFilterDaoProvider.get());
    }
}
