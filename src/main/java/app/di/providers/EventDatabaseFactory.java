package app.di.providers;

import com.prirara.chat.sms.data.persistance.eventdb.BDEventDatabase;

/**
 * Each get() calls AppModule.provideEventDatabase, which asks BDEventDatabase.getInstance with the
 * application context.
 */
public final class EventDatabaseFactory implements Si.a_2 {
    private final AppModule module;

    public EventDatabaseFactory(AppModule module) {
        this.module = module;
    }

    public static EventDatabaseFactory create(AppModule module) {
        return new EventDatabaseFactory(module);
    }

    public static BDEventDatabase provideEventDatabase(AppModule module) {
        return bh.b_2.d(module.provideEventDatabase());
    }

    @Override
    public BDEventDatabase get() {
        return provideEventDatabase(module);
    }
}
