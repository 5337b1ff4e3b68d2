// Stand-in for an Instabug SDK internal (obfuscated yb.g_2): the SDK's disk operations; F() runs
// one now and hands it back. Instabug is not served.
package yb;

import android.content.Context;

import java.io.IOException;
import java.io.UncheckedIOException;

import Ib.e_2;

public final class g_2 {
    private static final g_2 instance = new g_2();

    private g_2() {
    }

    public static g_2 E(Context context) {
        return instance;
    }

    public e_2 F(e_2 operation) {
        try {
            operation.write();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return operation;
    }
}
