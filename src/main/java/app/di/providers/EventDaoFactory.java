package app.di.providers;

import app.dao.eventdb.EventDao;
import com.prirara.chat.sms.data.persistance.eventdb.BDEventDatabase;

/**
 * Takes the event DAO from whatever BDEventDatabase the database provider returns on this call.
 */
public final class EventDaoFactory implements Si.a_2 {
    private final AppModule module;

    private final Si.a_2 databaseProvider;

    public EventDaoFactory(AppModule module, Si.a_2 databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    public static EventDaoFactory create(AppModule module, Si.a_2 databaseProvider) {
        return new EventDaoFactory(module, databaseProvider);
    }

    public static EventDao provideEventDao(AppModule module, BDEventDatabase bdEventDatabase) {
        return bh.b_2.d(module.provideEventDao(bdEventDatabase));
    }

    /**
     * The database provider is resolved first, on every call.
     */
    @Override
    public EventDao get() {
        return provideEventDao(module, (BDEventDatabase) databaseProvider.get());
    }
}
