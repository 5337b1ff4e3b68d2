// Stand-in for an Instabug SDK internal (obfuscated S8.b_2): a list of attachments. Instabug is not
// served.
package S8;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class b_2 implements a_2 {
    private final List attachments = new ArrayList();

    @Override
    public void d(Uri uri, Yb.b_2.b_3 type, boolean keepExistingFiles) {
        attachments.add(new Yb.b_2(uri, type));
    }

    @Override
    public void g(List attachmentList) {
        attachments.clear();
        attachments.addAll(attachmentList);
    }

    @Override
    public List h() {
        return attachments;
    }
}
