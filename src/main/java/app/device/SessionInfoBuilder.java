/*
 * Assembles a SessionInfo from the app version, OS version, available memory and, when present,
 * the install id. The Context is held only through a weak reference. build drops that reference
 * when it finishes, so a later call still builds but reports available memory as -1.
 */
package app.device;

import android.content.Context;

import utils.ResourceNames;

import settings.CoreSettings;

import session.SessionInfo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

class SessionInfoBuilder {

    private WeakReference contextRef;

    SessionInfoBuilder(Context context) {
        this.contextRef = new WeakReference(context);
    }

    SessionInfo build() {
        try {
            SessionInfo.Builder builder = new SessionInfo.Builder()
                    .setAppVersion(getAppVersion())
                    .setOsVersion(getOsVersion())
                    .setAvailableMemory(getAvailableMemory());
            String installId = getInstallId();
            // A null install id is never passed to the builder, so the builder keeps whatever it
            // holds by default.
            if (installId != null) {
                builder.setInstallId(installId);
            }
            return builder.build();
        } finally {
            // Runs even if a getter throws, so the context reference is always released after the
            // first build.
            contextRef = null;
        }
    }

    String getInstallId() {
        return CoreSettings.getInstance().getInstallId();
    }

    long getAvailableMemory() {
        // Reading the field once into a local means the null check and get() use the same
        // reference.
        Reference ref = contextRef;
        if (ref != null) {
            Context context = (Context) ref.get();
            if (context != null) {
                return ResourceNames.getAvailableMemory(context);
            }
        }
        // -1 when the context is no longer available
        return -1L;
    }

    String getOsVersion() {
        return ResourceNames.getOsVersion();
    }

    String getAppVersion() {
        return ResourceNames.getAppVersion();
    }
}
