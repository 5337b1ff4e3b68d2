/*
 * javax.inject Provider whose single instance is built lazily by a holder class, yet create and
 * get return a new Navigator on every call, so callers never share one.
 */
package app.analytics;

import javax.inject.Provider;

public final class NavigatorProvider implements Provider {

    public static NavigatorProvider getInstance() {
        return NavigatorHolder.getInstance();
    }

    public static Navigator create() {

        return new Navigator();
    }

    @Override
    public Navigator get() {
        return create();
    }

    private static abstract class NavigatorHolder {
        private static final NavigatorProvider instance = new NavigatorProvider();

        static NavigatorProvider getInstance() {
            return instance;
        }
    }

}
