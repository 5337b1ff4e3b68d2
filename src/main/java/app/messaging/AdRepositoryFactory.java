/*
 * Supplies AdRepository instances through javax.inject Provider: each get() call pulls a Context,
 * a category DAO and an entry DAO from its three providers and builds a new repository from them.
 */
package app.messaging;

import javax.inject.Provider;

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;


import android.content.Context;

public final class AdRepositoryFactory implements Provider {
    private final Provider contextProvider;
    private final Provider repositoryProvider;
    private final Provider storeProvider;

    public AdRepositoryFactory(Provider contextProvider, Provider repositoryProvider, Provider storeProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public AdRepository get() {
        // The casts depend on the providers being passed in this order; repositoryProvider
        // supplies the AdCategoryDao, and a wrong type fails with ClassCastException.
        return newRepository((Context) contextProvider.get(), (AdCategoryDao) repositoryProvider.get(), (AdEntryDao) storeProvider.get());
    }

    public static AdRepositoryFactory create(Provider contextProvider, Provider repositoryProvider, Provider storeProvider) {
        return new AdRepositoryFactory(contextProvider, repositoryProvider, storeProvider);
    }

    public static AdRepository newRepository(Context context, AdCategoryDao categoryStore, AdEntryDao adStore) {
        return new AdRepository(context, categoryStore, adStore);
    }
}
