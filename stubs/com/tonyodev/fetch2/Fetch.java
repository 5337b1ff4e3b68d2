// Stand-in for Fetch2 (com.tonyodev.fetch2, not served by any registry): a small download manager
// that really downloads. Enqueued requests are fetched with OkHttp (http, https) or copied (file)
// on a pool of as many threads as the configuration's concurrent limit, written to the request's
// file, and reported to the listeners on the main thread: added, queued, started, progress,
// completed, or error.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

public interface Fetch {

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    /** The shared default instance and its configuration. */
    Impl Impl = new Impl();

    final class Impl {
        private FetchConfiguration defaultConfiguration;
        private Fetch defaultInstance;

        Impl() {
        }

        public synchronized FetchConfiguration getDefaultFetchConfiguration() {
            return defaultConfiguration;
        }

        public synchronized void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            defaultConfiguration = configuration;
        }

        /** The default instance, made on first use from the default configuration. */
        public synchronized Fetch getDefaultInstance() {
            if (defaultInstance == null) {
                if (defaultConfiguration == null) {
                    throw new IllegalStateException("Set the default configuration first");
                }
                defaultInstance = new FetchImpl(defaultConfiguration);
            }
            return defaultInstance;
        }

        public Fetch getInstance(FetchConfiguration configuration) {
            return new FetchImpl(configuration);
        }
    }
}
