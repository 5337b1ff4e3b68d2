// Stand-in for Fetch2 (com.tonyodev.fetch2, not served by any registry); see Fetch for what the
// replacement does.
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
