/*
 * Keeps one DownloadEntry per group id, filled from the download provider, behind weak references
 * so that entries no caller still holds can be garbage collected. Every method locks the same
 * object, so lookups, creation and updates never interleave. getOrCreate builds and fills a
 * missing or collected entry, and updateFetchDownload goes through it before refreshing the entry
 * with a replacing list. updateIfPresent refreshes only a live entry and never creates one, and
 * clearCollected prunes keys whose entry is gone.
 */
package downloads;

import downloadmodel.Download;
import downloadmodel.DownloadHandle;

import downloadgroup.DownloadEntry;

import downloadstate.FetchReason;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe cache for [DownloadEntry] instances.
 */
public final class DownloadCache {
    private final String namespace;
    private final DownloadProvider downloadProvider;
    private final Object lock = new Object();
    /**
     * Insertion-ordered map from boxed group id to a weak reference to its entry.
     */
    private final Map cache = new LinkedHashMap();

    public DownloadCache(String namespace, DownloadProvider downloadProvider) {
        this.namespace = namespace;
        this.downloadProvider = downloadProvider;
    }

    public final void clear() {
        synchronized (this.lock) {
            this.cache.clear();
        }
    }

    public final void clearCollected() {
        synchronized (this.lock) {
            Iterator iterator = this.cache.entrySet().iterator();
            while (iterator.hasNext()) {
                if (((WeakReference) ((Map.Entry) iterator.next()).getValue()).get() == null) {
                    iterator.remove();
                }
            }
        }
    }

    public final DownloadEntry getOrCreate(int groupId, FetchReason reason) {
        synchronized (this.lock) {
            // The int key is boxed to Integer, matching the key put below.
            Reference reference = (WeakReference) this.cache.get(groupId);
            DownloadEntry entry = reference != null ? (DownloadEntry) reference.get() : null;
            if (entry == null) {
                entry = new DownloadEntry(groupId, namespace);
                // A new entry is filled with the provider's current downloads and no triggering
                // download.
                entry.update(downloadProvider.getDownloads(groupId), null, reason);
                this.cache.put(Integer.valueOf(groupId), new WeakReference(entry));
            }
            return entry;
        }
    }

    public final DownloadHandle updateFetchDownload(int groupId, Download download, FetchReason reason) {
        synchronized (this.lock) {
            // Re-entering the lock inside getOrCreate is allowed because Java monitors are
            // reentrant; a newly created entry is thus updated twice.
            DownloadEntry entry = getOrCreate(groupId, reason);
            entry.update(this.downloadProvider.getDownloadsReplacing(groupId, download), download, reason);
            return entry;
        }
    }

    public final void updateIfPresent(int groupId, Download download, FetchReason reason) {
        synchronized (this.lock) {
            Reference reference = (WeakReference) this.cache.get(groupId);
            DownloadEntry entry = reference != null ? (DownloadEntry) reference.get() : null;
            if (entry != null) {
                entry.update(this.downloadProvider.getDownloadsReplacing(groupId, download), download, reason);
            }
        }
    }
}
