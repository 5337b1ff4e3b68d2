// Stand-in for ML Kit's MlKitContext (ML Kit is not served): the process-wide context, which
// getInstance refuses until MlKit.initialize has run.
package com.google.mlkit.common.sdkinternal;

import android.content.Context;

public class MlKitContext {
    private static MlKitContext instance;

    private final Context context;

    private MlKitContext(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new MlKitContext(context.getApplicationContext());
        }
    }

    public static synchronized MlKitContext getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MlKitContext has not been initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
