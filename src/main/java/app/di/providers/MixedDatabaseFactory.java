package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

/**
 * Each get() calls AppModule.provideMixedDatabase, which asks MixedDatabase.getInstance with the
 * application context.
 */
public final class MixedDatabaseFactory implements Si.a_2 {
    private final AppModule module;

    public MixedDatabaseFactory(AppModule module) {
        this.module = module;
    }

    public static MixedDatabaseFactory create(AppModule module) {
        return new MixedDatabaseFactory(module);
    }

    public static MixedDatabase provideMixedDatabase(AppModule module) {
        return bh.b_2.d(module.provideMixedDatabase());
    }

    @Override
    public MixedDatabase get() {
        return provideMixedDatabase(module);
    }
}
