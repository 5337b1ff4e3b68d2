package app.messaging;

import javax.inject.Provider;


import android.content.Context;

/**
 * Provider that builds a new BubbleSettings on every get(), with no caching.
 */
public final class ContactRepositoryFactory implements Provider {
    private final Provider contextProvider;

    public ContactRepositoryFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContactRepositoryFactory create(Provider contextProvider) {
        return new ContactRepositoryFactory(contextProvider);
    }

    public static BubbleSettings newInstance(Context context) {
        return new BubbleSettings(context);
    }

    @Override
    public BubbleSettings get() {
        // The wrapped provider must yield a Context, otherwise the cast throws.
        return newInstance((Context) contextProvider.get());
    }
}
