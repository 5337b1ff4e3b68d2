// Stand-in for the Giphy core SDK (com.giphy.sdk:core, not served by any registry; see
// GPHApiClient for what the replacement does).
package com.giphy.sdk.core.network.api;

/** Gets a request's response, or null and the failure. */
public interface CompletionHandler<T> {
    void onComplete(T result, Throwable e);
}
