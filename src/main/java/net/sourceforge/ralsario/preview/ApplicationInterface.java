/*
 * Declares what a camera preview needs from its host application and holds no behaviour of its
 * own. Getters read stored capture, video and display preferences, and setters write some of them
 * back. On-prefixed notifications cover camera, preview, focus, capture, video, timer and panorama
 * events. Helpers supply storage details, output files or URIs, location, context and rotation.
 * Nested types give the raw-output and noise-reduction choices, a free-space holder and the
 * exception signalling that no free storage is left.
 */
package net.sourceforge.ralsario.preview;

import raw.RawImage;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

// 预览视图与应用之间的回调接口
public interface ApplicationInterface {
    String getFlashPref();

    void onCameraOpened();

    void setZoomPref(int zoom);

    void onCameraClosed();

    /**
     * Declares the nested checked NoFreeStorageException, so every caller must handle it as well
     * as the returned StorageInfo.
     */
    StorageInfo getStorageInfo() throws NoFreeStorageException;

    void setFocusDistancePref(float distance, boolean isTarget);

    int getZoomPref();

    void onPreviewStarted();

    void onPreviewStopped();

    boolean onPictureTaken(byte[] data, Date date);

    String getFocusPref();

    void onCaptureStarted();

    String getSceneModePref();

    void onCaptureFinished();

    String getColorEffectPref();

    void onTouchEvent(MotionEvent event);

    NoiseReductionMode getNRModePref();

    /**
     * Declares IOException, so callers must handle a failure to create the output URI.
     */
    Uri createOutputUri(String extension) throws IOException;

    void setFlashPref(String value);

    void showMessage(String message, boolean longDuration);

    String getWhiteBalancePref();

    boolean isVideoPref();

    String getISOPref();

    boolean isFaceDetectionPref();

    boolean isShutterSoundPref();

    boolean isAutoStabilisePref();

    String getAntiBandingPref();

    boolean isLocationPref();

    int getExposureCompensationPref();

    boolean isTimerBeepPref();

    void onFocusCompleted(boolean success, boolean manual);

    void onPhotoFailed();

    String getEdgeModePref();

    boolean isVideoStabilisationPref();

    int getImageQualityPref();

    void setFocusPref(String value);

    int getBurstCountPref();

    String getCameraNoiseReductionModePref();

    int getTimerPref();

    boolean isRawOnlyPref();

    /**
     * Resolution is written as a separate width and height but read back through
     * getCameraResolutionPref as a single raw Pair.
     */
    void setCameraResolutionPref(int width, int height);

    int getVideoMaxDurationPref();

    String getRecordVideoOutputFormatPref();

    void onVideoStarted();

    void onVideoStopped();

    void onDrawPreview(Canvas canvas);

    void setExposureTimePref(long exposureTime);

    void setRecording(boolean recording);

    String getVideoQualityPref();

    void onVideoPaused();

    void onVideoTimeUpdated(long time);

    float getFocusDistancePref();

    Location getLocation();

    void setInOperation(boolean inOperation);

    boolean isPausePreviewPref();

    void setPaused(boolean paused);

    boolean isResolutionSupported(int width, int height);

    /**
     * Takes a raw List, so the compiler does not check the element type of the burst images.
     */
    boolean onBurstPictureTaken(List images, Date date);

    void setSceneModePref(String value);

    boolean isStampPref();

    void onVideoResumed();

    void onFocusStarted();

    double getLevelAnglePref();

    int getVideoBitratePref();

    void onTimerStarted();

    boolean isGridPref();

    boolean isHistogramPref();

    void onPreviewSizeChanged(int width, int height);

    String getPreviewSizePref();

    boolean isZebraStripesPref();

    boolean isFocusPeakingPref();

    int getVideoFrameRatePref();

    long getExposureTimePref();

    void onTimerCancelled();

    Context getContext();

    void onPanoramaStarted();

    boolean isHDRPref();

    void onVideoSaved(int result, Uri uri, String filename);

    void onPanoramaFinished();

    boolean isExpoBracketingPref();

    boolean isFastBurstPref();

    boolean isAudioPref();

    boolean isVolumeKeysPref();

    void onFaceDetectionStarted();

    boolean isTouchCapturePref();

    long getVideoMaxFileSizePref();

    void onVideoError(int what, int extra);

    void setColorEffectPref(String value);

    boolean isOptimiseFocusPref();

    void onSettingsChanged();

    boolean isShowToastsPref();

    /**
     * Returns a raw Pair, so this signature does not fix the types of its two values.
     */
    Pair getCameraResolutionPref();

    boolean isAutoLevelPref();

    void onOrientationChanged(int orientation);

    String getLockOrientationPref();

    float getViewAngle(boolean horizontal);

    boolean isPreviewFlipPref();

    void onCameraIdChanged(int cameraId);

    String getTextStampPref();

    boolean isDualCameraPref();

    boolean isKeepDisplayOnPref();

    int getFontSizePref();

    float getAspectRatioPref();

    void onLayoutChanged();

    boolean onRawPictureTaken(RawImage image, Date date);

    long getRepeatIntervalPref();

    int getRepeatCountPref();

    void applyCaptureSettings(CaptureSettings settings);

    void updateCaptureSettings(CaptureSettings settings);

    boolean isMultiCameraPref();

    void onStorageChanged();

    boolean isContinuousModePref();

    double getCaptureRatePref();

    String getSaveFolder(boolean video);

    void onShutterPressed();

    void setWhiteBalancePref(String value);

    void setISOPref(String value);

    void onVideoFailed();

    int getDisplayRotation();

    long getVideoStartTime();

    boolean isRemoveDeviceExifPref();

    boolean isSaveRawPref();

    void onThumbnailUpdated();

    String getSaveLocationPref();

    /**
     * As with onBurstPictureTaken, the raw List leaves the element type unchecked.
     */
    boolean onBurstRawPicturesTaken(List images, Date date);

    Uri getLastImageUri();

    /**
     * Exposure is written here as an int and read back through getExposureCompensationPref, which
     * also returns an int.
     */
    void setExposurePref(int exposure);

    boolean isHighSpeedVideoPref();

    String getVideoFPSPref();

    /**
     * Declares IOException like createOutputUri, so a failure to create the file reaches the
     * caller.
     */
    File createOutputFile(String extension) throws IOException;

    String getVideoLogPref();

    RawPref getRawPref();

    /**
     * Two choices for still output: JPEG alone, or JPEG together with DNG.
     */
    enum RawPref {
        RAWPREF_JPEG_ONLY,
        RAWPREF_JPEG_DNG
    }

    /**
     * Two noise-reduction choices, returned by getNRModePref.
     */
    enum NoiseReductionMode {
        NRMODE_NORMAL,
        NRMODE_LOW_LIGHT
    }

    /**
     * Plain mutable holder with public fields and no constructor, so its fields stay at 0 and
     * false until the host fills them.
     */
    class StorageInfo {
        public long freeBytes;
        public boolean lowStorage;
    }

    /**
     * Checked exception with no message or fields; it carries nothing beyond its type.
     */
    class NoFreeStorageException extends Exception {
    }
}
