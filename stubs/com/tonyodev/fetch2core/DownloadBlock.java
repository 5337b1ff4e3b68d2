// Stand-in for Fetch2 (com.tonyodev.fetch2, not served by any registry); see Fetch for what the
// replacement does.
package com.tonyodev.fetch2core;

/** A part of a download; this replacement downloads in one block. */
public interface DownloadBlock {
    int getDownloadId();

    long getDownloadedBytes();
}
