/*
 * Immutable value holding a date together with counts of successes and failures; equality and
 * hashing use all three fields. The no-argument constructor starts both counts at zero. Since no
 * field can change, copy builds a new instance instead.
 */
package network.diagnostics;

import bd.w0_2;

import java.util.Date;
import java.util.Objects;

public final class NetworkDiagnostics {
    private final Date date;
    private final int successCount;
    private final int failCount;

    public NetworkDiagnostics(Date date, int successCount, int failCount) {
        this.date = date;
        this.successCount = successCount;
        this.failCount = failCount;
    }

    /** Creates empty diagnostics for the current date */
    public NetworkDiagnostics() {
        this(w0_2.a.a(), 0, 0);
    }

    /**
     * Takes nothing from this instance, so copy(d, s, f) equals new NetworkDiagnostics(d, s, f).
     */
    public final NetworkDiagnostics copy(Date date, int successCount, int failCount) {
        return new NetworkDiagnostics(date, successCount, failCount);
    }

    public final Date getDate() {
        return date;
    }

    public final int getFailCount() {
        return failCount;
    }

    public final int getSuccessCount() {
        return successCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkDiagnostics)) {
            return false;
        }
        NetworkDiagnostics other = (NetworkDiagnostics) o;
        if (!Objects.equals(date, other.date)) {
            return false;
        }
        if (successCount != other.successCount) {
            return false;
        }
        return failCount == other.failCount;
    }

    @Override
    public int hashCode() {
        // Requires a non-null date. For example, with a date hash h, 2 successes and 1 failure,
        // the result is (h*31+2)*31+1 = 961h+63.
        return (date.hashCode() * 31 + successCount) * 31 + failCount;
    }

    @Override
    public String toString() {
        return "NetworkDiagnostics(date=" + date + ", successCount=" + successCount + ", failCount=" + failCount + ")";
    }
}
