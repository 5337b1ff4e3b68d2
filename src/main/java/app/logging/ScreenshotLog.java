/*
 * Represents one captured screen as a log entry that holds an optional bitmap and metadata; the
 * image is left out of the JSON. ScreenshotLogBuilder collects fields through chained setters or
 * copyFrom. Its build() returns null unless screen long name, orientation and a nonzero timestamp
 * are set, and otherwise fills in a missing identifier and image type before calling the
 * constructor. After construction only the bitmap changes, through scaleBitmap or clearBitmap.
 */
package app.logging;

import kotlin.collections.CollectionsKt;

import app.imaging.BitmapScaler;

import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenshotLog implements Loggable {
    /**
     * Changed after construction only by scaleBitmap and clearBitmap.
     */
    private Bitmap bitmap;
    private final boolean flagSecure;
    private final String imageType;
    private boolean manuallyCaptured;
    private final String orientation;
    private final boolean partial;
    private final String screenLongName;
    private final String screenshotIdentifier;
    private final long timestamp;
    /**
     * Fixed type string returned by getLogType and written to JSON as log_type.
     */
    private final String logType = "SCREENSHOT";

    /**
     * Each setter returns the same builder for chaining. screenshotIdentifier and imageType have
     * no setters and are filled only by copyFrom; otherwise build() derives them.
     */
    public static final class ScreenshotLogBuilder {
        private Bitmap bitmap;
        private boolean flagSecure;
        private String imageType;

        private boolean manuallyCaptured;

        private boolean partial;

        private String screenLongName;

        private String screenshotIdentifier;

        private long timestamp;

        private String orientation;

        /**
         * A zero timestamp counts as unset, so a screenshot whose timestamp is 0 cannot be built.
         */
        private final boolean hasRequiredFields() {
            return (this.screenLongName == null || this.orientation == null || this.timestamp == 0) ? false : true;
        }

        public final ScreenshotLogBuilder setBitmap(Bitmap bitmap) {
            ScreenshotLogBuilder.this.bitmap = bitmap;
            return ScreenshotLogBuilder.this;
        }

        public final ScreenshotLogBuilder setPartial(boolean partial) {
            ScreenshotLogBuilder.this.partial = partial;
            return ScreenshotLogBuilder.this;
        }

        public final ScreenshotLogBuilder setFlagSecure(boolean flagSecure) {
            ScreenshotLogBuilder.this.flagSecure = flagSecure;
            return ScreenshotLogBuilder.this;
        }

        public final ScreenshotLogBuilder setScreenLongName(String screenLongName) {
            ScreenshotLogBuilder.this.screenLongName = screenLongName;
            return ScreenshotLogBuilder.this;
        }

        /**
         * The timestamp is a required field, so leaving it at the default 0 makes build() return
         * null.
         */
        public final ScreenshotLogBuilder setTimestamp(long timestamp) {
            ScreenshotLogBuilder.this.timestamp = timestamp;
            return ScreenshotLogBuilder.this;
        }

        /**
         * Unlike the other setters, this one rejects null immediately.
         */
        public final ScreenshotLogBuilder setOrientation(String viewOrientation) {
            Intrinsics.checkNotNullParameter(viewOrientation, "viewOrientation");
            ScreenshotLogBuilder.this.orientation = viewOrientation;
            return ScreenshotLogBuilder.this;
        }

        /**
         * Returns null instead of throwing when required fields are missing, so callers must check
         * the result.
         */
        public final ScreenshotLog build() {
            boolean hasRequiredFields = hasRequiredFields();
            if (hasRequiredFields) {
                ScreenshotLogBuilder screenshotLogBuilder = ScreenshotLogBuilder.this;
                String identifier = screenshotLogBuilder.screenshotIdentifier;
                if (identifier == null) {
                    // The default identifier embeds the timestamp: timestamp 42 gives
                    // "sr_42.jpeg". An identifier brought in through copyFrom is kept as it is.
                    String format = String.format("sr_%s.jpeg", Arrays.copyOf(new Object[]{Long.valueOf(screenshotLogBuilder.timestamp)}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
                    identifier = format;
                }
                String currentImageType = screenshotLogBuilder.imageType;
                // Without an explicit image type, screenLongName is split on "." and its last part
                // is taken. For example, "a.b.Home" splits into [a, b, Home], and "NA" is
                // used when nothing is returned.
                if (currentImageType == null) {
                    String visibleScreen = screenshotLogBuilder.screenLongName;
                    if (visibleScreen != null) {
                        String[] delimiters = {"."};
                        // The split is literal, not a regex, and has no limit, so a name with no
                        // dot such as "Home" yields [Home] and the whole name becomes the image
                        // type.
                        List webViewCurrentUrl = StringsKt.split(visibleScreen, delimiters, false, 0);
                        if (webViewCurrentUrl != null) {
                            String last = (String) CollectionsKt.lastOrNull(webViewCurrentUrl);
                            if (last != null) {
                                currentImageType = last;
                            } else {
                                currentImageType = "NA";
                            }
                        } else {
                            currentImageType = "NA";
                        }
                    } else {
                        currentImageType = "NA";
                    }
                }
                Bitmap b = screenshotLogBuilder.bitmap;
                String longName = screenshotLogBuilder.screenLongName == null ? "NA" : screenshotLogBuilder.screenLongName;
                String viewOrientation = orientation;
                Intrinsics.checkNotNull(viewOrientation);
                // The trailing null fills the marker argument, which the receiving constructor
                // ignores.
                return new ScreenshotLog(b, identifier, currentImageType, longName, flagSecure, viewOrientation, timestamp, partial, manuallyCaptured, null);
            }
            return null;
        }

        public final ScreenshotLogBuilder setManuallyCaptured(boolean capturedManually) {
            ScreenshotLogBuilder.this.manuallyCaptured = capturedManually;
            return ScreenshotLogBuilder.this;
        }

        /**
         * Copies every field, including identifier, image type and the manually captured flag, so
         * a build() after copyFrom reuses them instead of deriving new ones. The bitmap reference
         * is shared, not copied.
         */
        public final ScreenshotLogBuilder copyFrom(ScreenshotLog origin) {
            Intrinsics.checkNotNullParameter(origin, "origin");
            ScreenshotLogBuilder.this.bitmap = origin.getBitmap();
            ScreenshotLogBuilder.this.partial = origin.isPartial();
            ScreenshotLogBuilder.this.timestamp = origin.getTimestamp();
            ScreenshotLogBuilder.this.screenLongName = origin.getScreenLongName();
            ScreenshotLogBuilder.this.orientation = origin.getOrientation();
            ScreenshotLogBuilder.this.screenshotIdentifier = origin.getScreenshotIdentifier();
            ScreenshotLogBuilder.this.imageType = origin.getImageType();
            ScreenshotLogBuilder.this.flagSecure = origin.isFlagSecure();
            // manuallyCaptured has no getter, so the field is read directly.
            ScreenshotLogBuilder.this.manuallyCaptured = origin.manuallyCaptured;
            return ScreenshotLogBuilder.this;
        }
    }

    /**
     * Entry point used by build(); the marker is ignored and all other values pass through to the
     * private constructor.
     */
    public ScreenshotLog(Bitmap bitmap, String screenshotIdentifier, String imageType, String screenLongName, boolean flagSecure, String orientation, long timestamp, boolean partial, boolean manuallyCaptured, DefaultConstructorMarker defaultConstructorMarker) {
        this(bitmap, screenshotIdentifier, imageType, screenLongName, flagSecure, orientation, timestamp, partial, manuallyCaptured);
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Replaces the bitmap with the scaler's result; a missing bitmap stays null and the scaler is
     * not called.
     */
    public final void scaleBitmap(BitmapScaler scaler) {
        Intrinsics.checkNotNullParameter(scaler, "scaler");
        Bitmap bitmap = this.bitmap;
        this.bitmap = bitmap != null ? scaler.scale(bitmap) : null;
    }

    @Override
    public String getLogType() {
        return this.logType;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("timestamp", getTimestamp());
        jsonObject.put("log_type", getLogType());
        jsonObject.put("screenshot_identifier", this.screenshotIdentifier);
        jsonObject.put("screen_name", this.imageType);
        jsonObject.put("screen_long_name", this.screenLongName);
        jsonObject.put("orientation", this.orientation);
        jsonObject.put("is_flag_secure", this.flagSecure);
        if (this.manuallyCaptured) {
            jsonObject.put("manually_captured", this.manuallyCaptured);
        }
        return jsonObject;
    }

    public String getScreenshotIdentifier() {
        return this.screenshotIdentifier;
    }

    public String getScreenLongName() {
        return this.screenLongName;
    }

    public String getImageType() {
        return this.imageType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getOrientation() {
        return this.orientation;
    }

    public boolean isPartial() {
        return this.partial;
    }

    public boolean isFlagSecure() {
        return this.flagSecure;
    }

    /**
     * Drops the image reference; the metadata and the toJson output are unchanged.
     */
    public void clearBitmap() {
        this.bitmap = null;
    }

    /**
     * Stores the arguments by position: the second becomes screenshotIdentifier, the third
     * imageType and the fourth screenLongName, whatever the parameter names suggest.
     */
    private ScreenshotLog(Bitmap bitmap, String bitmapName, String screenLongName, String screenName, boolean flagSecure, String orientation, long timestamp, boolean partial, boolean manuallyCaptured) {
        this.screenshotIdentifier = bitmapName;
        this.imageType = screenLongName;
        this.screenLongName = screenName;
        this.flagSecure = flagSecure;
        this.orientation = orientation;
        this.timestamp = timestamp;
        this.partial = partial;
        this.manuallyCaptured = manuallyCaptured;
        this.bitmap = bitmap;
    }
}
