// Stand-in for an Instabug SDK internal (obfuscated fd.a_2): the consuming end of the SDK's value
// chains, apply() takes the value. Instabug is not served.
package fd;

public interface a_2 {
    void apply(Object value);
}
