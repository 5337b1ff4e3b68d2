/*
 * Lifecycle and per-request outcome callbacks for a network diagnostics collector.
 */
package app.diagnostics;

public interface DiagnosticsListener {
    void onStart();

    void onStop();

    void onRequestFailed();

    void onRequestSucceeded();
}
