// Stand-in for an Instabug SDK internal (obfuscated fa.i_2): a subscriber of the SDK's core event
// bus, handed each event. Instabug is not served.
package fa;

public interface i_2 {
    void g(Object event);
}
