// Stand-in for an Instabug SDK internal (obfuscated Ib.e_2): a disk operation that writes a text
// into a file; a() gives the written file's Uri. Instabug is not served.
package Ib;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class e_2 {
    private final File file;
    private final String content;

    public e_2(File file, String content) {
        this.file = file;
        this.content = content;
    }

    public void write() throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        }
    }

    public Uri a() {
        return Uri.fromFile(file);
    }
}
