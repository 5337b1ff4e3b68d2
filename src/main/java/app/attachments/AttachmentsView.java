/*
 * Callbacks the attachments presenter raises for load start, failure, list updates, refresh after
 * deletion and clearing.
 */
package app.attachments;

import java.util.List;

public interface AttachmentsView {
    void onAttachmentsCleared();

    void onAttachmentsRefreshed(List list);

    void onAttachmentsUpdated(List list);

    void onLoadFailed(Throwable th);

    void onLoadStarted();

    void onRetryFailed(List list, Throwable th);
}
