// Stand-in for an Instabug SDK internal (obfuscated T8.l_2): file helpers of the incidents: c()
// an incident's directory, d() a file in a directory, e() the visual user steps found for an
// incident. Instabug is not served.
package T8;

import android.content.Context;

import java.io.File;

import kotlin.Pair;

public final class l_2 {
    private l_2() {
    }

    public static File c(Context context, String type, String id) {
        return new File(new File(new File(context.getFilesDir(), "incidents"), type), id);
    }

    public static File d(File directory, String name) {
        directory.mkdirs();
        return new File(directory, name);
    }

    /**
     * The path of the incident's visual user steps in the source directory (null when there are
     * none) and whether existing files are kept.
     */
    public static Pair e(Context context, String id, File incidentDirectory, File sourceDirectory) {
        File steps = new File(sourceDirectory, "vus_" + id);
        return new Pair(steps.exists() ? steps.getPath() : null, Boolean.valueOf(!incidentDirectory.equals(sourceDirectory)));
    }
}
