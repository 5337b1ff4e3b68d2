// Stand-in for an Instabug SDK internal (obfuscated Z8.a_2): the registry of incident types;
// a_3 is one type, with its enabled check a() and its name b(). Instabug is not served.
package Z8;

import kotlin.jvm.functions.Function0;

public final class a_2 {
    private a_2() {
    }

    public interface a_3 {
        Function0 a();

        String b();
    }
}
