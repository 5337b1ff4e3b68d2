/*
 * Supplies the MixedDatabase that AppModule obtains from MixedDatabase.getInstance using the
 * application context; AppModule's mixed-database DAO methods read their DAOs from it.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class MixedDatabaseFactory implements Provider {
    private final AppModule module;

    public MixedDatabaseFactory(AppModule module) {
        this.module = module;
    }

    public static MixedDatabaseFactory create(AppModule module) {
        return new MixedDatabaseFactory(module);
    }

    public static MixedDatabase provideMixedDatabase(AppModule module) {
        // Throws a NullPointerException if getInstance yields null.
        return Preconditions.checkNotNullFromProvides(module.provideMixedDatabase());
    }

    @Override
    public MixedDatabase get() {
        return provideMixedDatabase(module);
    }
}
