// Stand-in for an Instabug SDK internal (obfuscated ea.d_2): an event of the SDK's core event bus;
// d_2.o_2.a_2.b is the "session finished" event. Instabug is not served.
package ea;

public class d_2 {

    public static class o_2 extends d_2 {

        public static final class a_2 extends o_2 {
            public static final a_2 b = new a_2();

            private a_2() {
            }
        }
    }
}
