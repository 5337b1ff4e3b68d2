/*
 * Supplies RingtoneRepository objects for dependency injection. get() takes a Context from the
 * stored provider and passes it to newInstance, which calls the constructor. create is a static
 * alternative to the constructor.
 */
package app.messaging;

import javax.inject.Provider;


import android.content.Context;

public final class RingtoneRepositoryFactory implements Provider<RingtoneRepository> {
    private final Provider<Context> contextProvider;

    public RingtoneRepositoryFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static RingtoneRepositoryFactory create(Provider<Context> contextProvider) {
        return new RingtoneRepositoryFactory(contextProvider);
    }

    public static RingtoneRepository newInstance(Context context) {
        return new RingtoneRepository(context);
    }

    @Override
    public RingtoneRepository get() {
        return newInstance(contextProvider.get());
    }
}
