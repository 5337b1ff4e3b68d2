package app.di.providers;

import com.google.gson.Gson;

/**
 * Supplies a Gson with default settings; each get() builds a new one.
 */
public final class GsonFactory implements Si.a_2 {
    private final NetworkModule module;

    public GsonFactory(NetworkModule module) {
        this.module = module;
    }

    public static GsonFactory create(NetworkModule module) {
        return new GsonFactory(module);
    }

    public static Gson provideGson(NetworkModule module) {
        return bh.b_2.d(module.provideGson());
    }

    @Override
    public Gson get() {
        return provideGson(module);
    }
}
