// Stand-in for Fetch2 (com.tonyodev.fetch2, not served by any registry); see Fetch for what the
// replacement does.
package com.tonyodev.fetch2;

public enum Error {
    NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, CONNECTION_FAILED, WRITE_FAILED
}
