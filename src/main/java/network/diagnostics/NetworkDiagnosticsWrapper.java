/*
 * Immutable pair of NetworkDiagnostics values, one for today and one for the last active day, with
 * equality over both.
 */
package network.diagnostics;

import java.util.Objects;

// Helper wrapper to encapsulate NetworkDiagnostics for today and last active day
public final class NetworkDiagnosticsWrapper {
    private final NetworkDiagnostics today;
    private final NetworkDiagnostics lastActiveDay;

    public NetworkDiagnosticsWrapper(NetworkDiagnostics today, NetworkDiagnostics lastActiveDay) {
        this.today = today;
        this.lastActiveDay = lastActiveDay;
    }

    public final NetworkDiagnostics getLastActiveDay() {
        return lastActiveDay;
    }

    /**
     * Takes nothing from this instance; both new values must be passed.
     */
    public final NetworkDiagnosticsWrapper copy(NetworkDiagnostics today, NetworkDiagnostics lastActiveDay) {
        return new NetworkDiagnosticsWrapper(today, lastActiveDay);
    }

    public final NetworkDiagnostics getToday() {
        return today;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkDiagnosticsWrapper)) {
            return false;
        }
        NetworkDiagnosticsWrapper other = (NetworkDiagnosticsWrapper) o;
        if (!Objects.equals(today, other.today)) {
            return false;
        }
        if (!Objects.equals(lastActiveDay, other.lastActiveDay)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Requires both parts to be non-null, unlike equals; for example, part hashes 5 and 7 give
        // 5*31+7 = 162.
        return today.hashCode() * 31 + lastActiveDay.hashCode();
    }

    @Override
    public String toString() {
        return "NetworkDiagnosticsWrapper(today=" + today + ", lastActiveDay=" + lastActiveDay + ")";
    }
}
