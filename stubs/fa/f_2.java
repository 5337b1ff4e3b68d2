// Stand-in for an Instabug SDK internal (obfuscated fa.f_2): a subscription to the SDK's core
// event bus. Instabug is not served.
package fa;

public interface f_2 {
    void dispose();
}
