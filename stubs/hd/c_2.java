// Stand-in for an Instabug SDK internal (obfuscated hd.c_2): the SDK's executor of named serial
// queues. Instabug is not served.
package hd;

public interface c_2 {
    void R0(String queue, Runnable task);
}
