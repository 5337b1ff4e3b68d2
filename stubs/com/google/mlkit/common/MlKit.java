// Stand-in for ML Kit's com.google.mlkit.common.MlKit (ML Kit is not served): initialize sets up
// the process-wide MlKitContext.
package com.google.mlkit.common;

import android.content.Context;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class MlKit {
    private MlKit() {
    }

    public static void initialize(Context context) {
        MlKitContext.initialize(context);
    }
}
