package app.messaging;

import javax.inject.Provider;


import android.content.Context;

/**
 * Provider that builds a new FastAnswerRepository on every get(), with no caching.
 */
public final class ChatRepositoryFactory implements Provider {
    private final Provider contextProvider;

    public ChatRepositoryFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ChatRepositoryFactory create(Provider contextProvider) {
        return new ChatRepositoryFactory(contextProvider);
    }

    public static FastAnswerRepository newInstance(Context context) {
        return new FastAnswerRepository(context);
    }

    @Override
    public FastAnswerRepository get() {
        // The wrapped provider must yield a Context, otherwise the cast throws.
        return newInstance((Context) contextProvider.get());
    }
}
