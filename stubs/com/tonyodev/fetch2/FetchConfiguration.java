// Stand-in for Fetch2 (com.tonyodev.fetch2, not served by any registry); see Fetch for what the
// replacement does.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    private final Context appContext;
    private final int concurrentLimit;

    private FetchConfiguration(Context appContext, int concurrentLimit) {
        this.appContext = appContext;
        this.concurrentLimit = concurrentLimit;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getConcurrentLimit() {
        return concurrentLimit;
    }

    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = Math.max(1, limit);
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(context, concurrentLimit);
        }
    }
}
