// Stand-in for an Instabug SDK internal (obfuscated Z9.c_2): the on/off state that the SDK's
// features are switched to. Instabug is not served.
package Z9;

public enum c_2 {
    ENABLED,
    DISABLED
}
