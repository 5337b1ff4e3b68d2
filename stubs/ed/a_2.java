// Stand-in for an Instabug SDK internal (obfuscated ed.a_2): a function step of the SDK's value
// chains, apply() turns a value into another. Instabug is not served.
package ed;

public interface a_2 {
    Object apply(Object value);
}
