// Stand-in for an Instabug SDK internal (obfuscated Yb.b_2): an attachment, a file and its kind.
// Instabug is not served.
package Yb;

import android.net.Uri;

public final class b_2 {
    private final Uri uri;
    private final b_3 type;

    public enum b_3 {
        VISUAL_USER_STEPS
    }

    public b_2(Uri uri, b_3 type) {
        this.uri = uri;
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public b_3 getType() {
        return type;
    }
}
