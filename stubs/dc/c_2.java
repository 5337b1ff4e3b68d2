// Stand-in for an Instabug SDK internal (obfuscated dc.c_2): the network diagnostics configuration;
// a() tells whether the feature is on. Instabug is not served.
package dc;

public interface c_2 {
    boolean a();
}
