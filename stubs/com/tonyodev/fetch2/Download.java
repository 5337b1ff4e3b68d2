// Stand-in for Fetch2 (com.tonyodev.fetch2, not served by any registry); see Fetch for what the
// replacement does.
package com.tonyodev.fetch2;

public interface Download {
    int getId();

    String getUrl();

    String getFile();

    /** Percent done, 0 to 100, or -1 while the size is unknown. */
    int getProgress();

    long getDownloaded();

    long getTotal();

    Error getError();
}
