// Stand-in for an Instabug SDK internal (obfuscated cc.a_2): the cache of network diagnostics:
// a() loads them, b() clears, c() stores. Instabug is not served.
package cc;

import network.diagnostics.NetworkDiagnosticsWrapper;

public interface a_2 {
    NetworkDiagnosticsWrapper a();

    void b();

    void c(NetworkDiagnosticsWrapper diagnostics);
}
