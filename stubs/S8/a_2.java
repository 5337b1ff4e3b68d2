// Stand-in for an Instabug SDK internal (obfuscated S8.a_2): something that holds attachments.
// Instabug is not served.
package S8;

import android.net.Uri;

import java.util.List;

public interface a_2 {
    void d(Uri uri, Yb.b_2.b_3 type, boolean keepExistingFiles);

    void g(List attachments);

    List h();
}
