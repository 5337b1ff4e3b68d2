/*
 * Supplies an EventDao by asking AppModule to read it from a BDEventDatabase pulled from a
 * provider.
 */
package app.di.providers;

import db.EventDao;
import com.prirara.chat.sms.data.persistance.eventdb.BDEventDatabase;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class EventDaoFactory implements Provider {
    private final AppModule module;

    private final Provider databaseProvider;

    public EventDaoFactory(AppModule module, Provider databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    public static EventDaoFactory create(AppModule module, Provider databaseProvider) {
        return new EventDaoFactory(module, databaseProvider);
    }

    public static EventDao provideEventDao(AppModule module, BDEventDatabase bdEventDatabase) {
        // Throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideEventDao(bdEventDatabase));
    }

    @Override
    public EventDao get() {
        // The database provider is resolved on each call before the DAO is read, so the DAO comes
        // from whatever database that provider returns at that moment.
        return provideEventDao(module, (BDEventDatabase) databaseProvider.get());
    }
}
