package app.di.providers;

import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import verification.UpdateManager;

/**
 * Builds a MessagesDataSource from five providers. All five are Si.a_2, so swapping two of them in
 * the constructor, create or get still compiles and fails only at the cast.
 */
public final class MessagesDataSourceFactory implements Si.a_2 {
    private final AppModule module;

    private final Si.a_2 updateManagerProvider;

    private final Si.a_2 rcsGroupDaoProvider;

    private final Si.a_2 previewEntryDaoProvider;

    private final Si.a_2 spamEntryDaoProvider;

    private final Si.a_2 spamFilterDaoProvider;

    public MessagesDataSourceFactory(AppModule module, Si.a_2 updateManagerProvider, Si.a_2 rcsGroupDaoProvider, Si.a_2 previewEntryDaoProvider, Si.a_2 spamEntryDaoProvider, Si.a_2 spamFilterDaoProvider) {
        this.module = module;
        this.updateManagerProvider = updateManagerProvider;
        this.rcsGroupDaoProvider = rcsGroupDaoProvider;
        this.previewEntryDaoProvider = previewEntryDaoProvider;
        this.spamEntryDaoProvider = spamEntryDaoProvider;
        this.spamFilterDaoProvider = spamFilterDaoProvider;
    }

    public static MessagesDataSourceFactory create(AppModule module, Si.a_2 updateManagerProvider, Si.a_2 rcsGroupDaoProvider, Si.a_2 previewEntryDaoProvider, Si.a_2 spamEntryDaoProvider, Si.a_2 spamFilterDaoProvider) {
        return new MessagesDataSourceFactory(module, updateManagerProvider, rcsGroupDaoProvider, previewEntryDaoProvider, spamEntryDaoProvider, spamFilterDaoProvider);
    }

    public static MessagesDataSource provideMessagesDataSource(AppModule module, UpdateManager updateManager, RcsGroupDao rcsGroupDao, PreviewEntryDao previewEntryDao, SpamEntryDao spamEntryDao, SpamFilterDao spamFilterDao) {
        return bh.b_2.d(module.provideMessagesDataSource(updateManager, rcsGroupDao, previewEntryDao, spamEntryDao, spamFilterDao));
    }

    /**
     * All five providers are resolved on every call, left to right, before the data source is
     * built; an exception from any one stops construction.
     */
    @Override
    public MessagesDataSource get() {
        return provideMessagesDataSource(module, (UpdateManager) updateManagerProvider.get(), (RcsGroupDao) rcsGroupDaoProvider.get(), (PreviewEntryDao) previewEntryDaoProvider.get(), (SpamEntryDao) spamEntryDaoProvider.get(), (SpamFilterDao) spamFilterDaoProvider.get());
    }
}
