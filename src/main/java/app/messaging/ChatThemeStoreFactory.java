package app.messaging;

import Si.a_2;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Every get() call builds a new ChatThemeStore; nothing is cached between calls.
 */
public final class ChatThemeStoreFactory implements a_2 {
            private final a_2 contextProvider;

            private final a_2 gsonProvider;

            public ChatThemeStoreFactory(a_2 contextProvider, a_2 gsonProvider) {
                this.contextProvider = contextProvider;
                this.gsonProvider = gsonProvider;
            }

            @Override public ChatThemeStore get() {
                // Provider results are cast unchecked, so a provider yielding another type throws
                // ClassCastException here.
                return createStore((Context) contextProvider.get(), (Gson) gsonProvider.get());
            }

            public static ChatThemeStoreFactory create(a_2 contextProvider,
                a_2 gsonProvider) {
                return new ChatThemeStoreFactory(contextProvider, gsonProvider);
            }

            public static ChatThemeStore createStore(Context context, Gson gson) {
                return new ChatThemeStore(context, gson);
            }
        }
