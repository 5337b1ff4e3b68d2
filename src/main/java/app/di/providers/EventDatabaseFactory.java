/*
 * Supplies the BDEventDatabase that AppModule obtains from BDEventDatabase.getInstance using the
 * application context.
 */
package app.di.providers;

import com.prirara.chat.sms.data.persistance.eventdb.BDEventDatabase;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class EventDatabaseFactory implements Provider {
    private final AppModule module;

    public EventDatabaseFactory(AppModule module) {
        this.module = module;
    }

    public static EventDatabaseFactory create(AppModule module) {
        return new EventDatabaseFactory(module);
    }

    public static BDEventDatabase provideEventDatabase(AppModule module) {
        // Throws a NullPointerException if getInstance yields null.
        return Preconditions.checkNotNullFromProvides(module.provideEventDatabase());
    }

    @Override
    public BDEventDatabase get() {
        // Goes back to the module on every call; this class keeps no instance of its own.
        return provideEventDatabase(module);
    }
}
