/*
 * Maps a Loggable's log type string to an integer through Config.logTypes().hash; a null receiver
 * is rejected.
 */
package app.logging;

import app.config.Config;

import kotlin.jvm.internal.Intrinsics;

public abstract class LoggableExtensionsKt {
    public static final int hashLogType(Loggable type) {
        Intrinsics.checkNotNullParameter(type, "<this>");
        return Config.logTypes().hash(type.getLogType());
    }
}
