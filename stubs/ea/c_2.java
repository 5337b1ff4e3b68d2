// Stand-in for an Instabug SDK internal (obfuscated ea.c_2): the SDK's core event bus. a() adds a
// subscriber and returns its subscription; disposing the subscription removes it. Instabug is not
// served.
package ea;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fa.f_2;
import fa.i_2;

public final class c_2 {
    private static final List<i_2> subscribers = new CopyOnWriteArrayList<>();

    private c_2() {
    }

    public static f_2 a(i_2 subscriber) {
        subscribers.add(subscriber);
        return () -> subscribers.remove(subscriber);
    }
}
