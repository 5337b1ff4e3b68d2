// Stand-in for an Instabug SDK internal (obfuscated e9.a_2): an incident (crash, termination ...)
// with its type, its directory, its metadata and its attachments. Instabug is not served.
package e9;

import android.content.Context;

import java.io.File;

public interface a_2 {

    enum a_3 {
        Termination
    }

    a_3 a();

    File c(Context context);

    b_2 f();
}
