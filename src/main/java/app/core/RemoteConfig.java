/*
 * Fetches one JSON string parameter through Firebase Remote Config, parses its fields into static
 * defaults, and hands callers a RemoteConfig whose fields are copied from those defaults. A static
 * status records whether no fetch has run, one is running, or one has finished. loadConfig starts
 * a fetch only from ABSENT, queues callbacks while LOADING and answers at once when LOADED. Queued
 * callbacks live in a chained pendingListener, which setStatus fires on every status change.
 * onFetchComplete runs when the fetch finishes, fills the defaults, then sets LOADED and calls
 * back.
 */
package app.core;

import app.utils.Logger;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class RemoteConfig {
    public final static int STATUS_LOADED = 1;
    public final static int STATUS_LOADING = 0;
    /**
     * status moves from ABSENT to LOADING to LOADED. A synchronous failure inside loadConfig or a
     * failed fetch sends it back to ABSENT.
     */
    public final static int STATUS_ABSENT = -1;

    private static String TAG = "RemoteConfig";

    /**
     * Only setStatus changes this, and only to one of the three constants above.
     */
    private static int status = STATUS_ABSENT;

    private static final ArrayList defaultForbiddenVersions = new ArrayList();
    private static final ArrayList defaultRottenVersions = new ArrayList();
    private static final ArrayList defaultWaterfallOrder = new ArrayList();
    private static int defaultMinimumVersion = 0;
    private static int defaultStagedRelease = 0;
    private static boolean defaultAbTestingEnabled = false;
    private static boolean defaultBgrAnalyticsEnabled = false;
    private static long defaultMinTimeBtwReqsFg = 0L;
    private static long defaultMinTimeBtwReqsBg = 0L;
    private static long defaultMinDisplayTime = 0L;
    private static long defaultMaxAdDuration = 0L;
    private static long defaultAdAnimationDelay = 0L;
    private static long defaultAdHidingDelay = 0L;
    private static float defaultIbgActivateRatio = 0f;
    private static float defaultAdsAnimateRatio = 0f;

    /**
     * Field initializers copy the statics when an instance is built. Scalar fields therefore keep
     * the values of that moment, while the three list fields point at the same static list
     * objects.
     */
    public ArrayList forbiddenVersions = defaultForbiddenVersions;
    public ArrayList rottenVersions = defaultRottenVersions;
    public int minimumVersion = defaultMinimumVersion;
    public int stagedRelease = defaultStagedRelease;
    public float ibgActivateRatio = defaultIbgActivateRatio;
    public boolean abTestingEnabled = defaultAbTestingEnabled;
    public boolean bgrAnalyticsEnabled = defaultBgrAnalyticsEnabled;
    public ArrayList waterfallOrder = defaultWaterfallOrder;
    public long minTimeBtwReqsFg = defaultMinTimeBtwReqsFg;
    public long minTimeBtwReqsBg = defaultMinTimeBtwReqsBg;
    public long minDisplayTime = defaultMinDisplayTime;
    public long maxAdDuration = defaultMaxAdDuration;
    public long adAnimationDelay = defaultAdAnimationDelay;
    public long adHidingDelay = defaultAdHidingDelay;
    public float adsAnimateRatio = defaultAdsAnimateRatio;

    /**
     * Holds the waiting listeners chained into one. A later setPendingListener call adds to it,
     * and it is not cleared after it fires.
     */
    private static StateListener pendingListener = null;

    public interface ConfigCallback {
        void onConfigLoaded(RemoteConfig cfg);
    }

    private interface StateListener {
        void onStateChanged();
    }

    public static void clearPendingListener() {
        pendingListener = null;
    }

    /**
     * Builds a new instance on every call and returns null unless the status is LOADED.
     */
    public static RemoteConfig getConfigIfReady() {
        return (status == STATUS_LOADED) ? new RemoteConfig() : null;
    }

    public static void loadConfig(final ConfigCallback callback) {
        if (status == STATUS_ABSENT) {
            // Setting LOADING before the fetch starts makes a second call during the fetch queue
            // its callback instead of starting another fetch. The change also fires any pending
            // listeners, which do nothing yet because the status is not LOADED.
            setStatus(STATUS_LOADING);

            try {
                final FirebaseRemoteConfig fc =
                    FirebaseRemoteConfig.getInstance();

                // With a 1800 second (30 minute) minimum interval, Firebase may answer from its
                // cached values instead of fetching again.
                FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(1800L)
                        .build();
                Logger.logInfo(TAG, "setConfigSettingsAsync");
                fc.setConfigSettingsAsync(config);

                fc.fetchAndActivate().addOnCompleteListener(task -> {
                    onFetchComplete(fc, callback, task);
                });
            } catch (Throwable e) {
                setStatus(STATUS_ABSENT);
                ErrorReporter.logException(TAG, e);
            }
        } else if (status == STATUS_LOADING) {
            // Deliver the config once the running load has finished
            setPendingListener(() -> notifyIfReady(callback));
        } else {
            // Only LOADED reaches this branch, so the callback gets a non-null config.
            callback.onConfigLoaded(getConfigIfReady());
        }
    }

    private static void onFetchComplete(final FirebaseRemoteConfig fc,
                                        final ConfigCallback callback,
                                        final Task task) {
        // If this check fails, status returns to ABSENT and the callback waits on the pending
        // listener. If the JSON is null, malformed or not an object, status stays LOADING and no
        // callback runs. Later loadConfig calls then only register a pending listener.
        if (task.isSuccessful()) {
            String configRaw = fc.getString(AppConstants.appName);

            JsonObject configJson = null;
            if (configRaw != null) {
                try {
                    configJson = JsonParser.parseString(configRaw).getAsJsonObject();
                } catch (Exception e) {
                    Logger.logError(TAG, "Error: remote config is not a JSON object.");
                }
            }

            // A parse failure is caught above and leaves configJson null, so this whole block is
            // skipped.
            if (configJson != null) {
                // Each key is optional, and a missing key keeps the earlier static value. A value
                // of the wrong JSON type makes these getters throw; nothing here catches that, so
                // parsing stops partway with the status still LOADING.
                if (configJson.has("rottenVersions")) {
                    JsonArray rotten =
                        configJson.getAsJsonArray("rottenVersions");
                    if (rotten != null) {
                        for (int ci = 0; ci < rotten.size(); ++ci) {
                            // Each array element is read as a string and stored as a string.
                            defaultRottenVersions.add(
                                    "" + rotten.get(ci).getAsString());
                        }
                    }
                }

                if (configJson.has("forbiddenVersions")) {
                    JsonArray forbidden =
                        configJson.getAsJsonArray("forbiddenVersions");
                    if (forbidden != null) {
                        for (int ci = 0; ci < forbidden.size(); ++ci) {
                            defaultForbiddenVersions.add(
                                    "" + forbidden.get(ci).getAsString());
                        }
                    }
                }

                if (configJson.has("minimumVersion")) {
                    defaultMinimumVersion =
                        configJson
                            .get("minimumVersion")
                            .getAsInt();
                }

                if (configJson.has("stagedRelease")) {
                    defaultStagedRelease = configJson.get("stagedRelease").getAsInt();
                }

                if (configJson.has("abTestingEnabled")) {
                    defaultAbTestingEnabled =
                        configJson.get("abTestingEnabled").getAsBoolean();
                }

                if (configJson.has("bgrAnalyticsEnabled")) {
                    defaultBgrAnalyticsEnabled =
                        configJson.get("bgrAnalyticsEnabled").getAsBoolean();
                }

                if (configJson.has("waterfallOrder")) {
                    JsonArray order =
                        configJson.getAsJsonArray("waterfallOrder");
                    if (order != null) {
                        for (int ci = 0; ci < order.size(); ++ci) {
                            defaultWaterfallOrder.add(
                                    "" + order.get(ci).getAsString());
                        }
                    }
                }

                if (configJson.has("minTimeBtwReqsFg")) {
                    defaultMinTimeBtwReqsFg =
                        configJson.get("minTimeBtwReqsFg").getAsLong();
                }

                if (configJson.has("minTimeBtwReqsBg")) {
                    defaultMinTimeBtwReqsBg =
                        configJson.get("minTimeBtwReqsBg").getAsLong();
                }

                if (configJson.has("minDisplayTime")) {
                    defaultMinDisplayTime =
                        configJson.get("minDisplayTime").getAsLong();
                }

                if (configJson.has("maxAdDuration")) {
                    defaultMaxAdDuration =
                        configJson.get("maxAdDuration").getAsLong();
                }

                if (configJson.has("adAnimationDelay")) {
                    defaultAdAnimationDelay =
                        configJson.get("adAnimationDelay").getAsLong();
                }

                if (configJson.has("adHidingDelay")) {
                    defaultAdHidingDelay =
                        configJson.get("adHidingDelay").getAsLong();
                }

                if (configJson.has("adsAnimateRatio")) {
                    defaultAdsAnimateRatio =
                        configJson.get("adsAnimateRatio").getAsFloat();
                }

                if (configJson.has("ibgActivateRatio")) {
                    defaultIbgActivateRatio =
                        configJson.get("ibgActivateRatio").getAsFloat();
                }

                // The status becomes LOADED before the callback, so the pending listeners fired
                // inside setStatus run first and also see a non-null config.
                setStatus(STATUS_LOADED);
                callback.onConfigLoaded(getConfigIfReady());
            }
        } else {
            // Keep this callback waiting and let a later loadConfig call start over.
            setPendingListener(() -> notifyIfReady(callback));
            // The listener just added runs at once inside this setStatus but does nothing, because
            // the status is not LOADED. It delivers only when a later load reaches LOADED.
            setStatus(STATUS_ABSENT);
        }
    }

    /**
     * Ignores every status except LOADED, so a queued callback fires on the first status change
     * that finds the config loaded.
     */
    private static void notifyIfReady(ConfigCallback callback) {
        if (status == STATUS_LOADED) {
            callback.onConfigLoaded(getConfigIfReady());
        }
    }

    private static void setStatus(int newStatus) {
        status = newStatus;
        if (pendingListener != null) {
            pendingListener.onStateChanged();
        }
    }

    /**
     * Chains listeners in registration order. Adding A and then B yields a listener that runs A,
     * then B.
     */
    private static void setPendingListener(StateListener listener) {
        final StateListener previous = pendingListener;
        pendingListener = (previous == null) ? listener : () -> {
            previous.onStateChanged();
            listener.onStateChanged();
        };
    }

    /**
     * Reads the static default, not this instance's field. A stagedRelease of 0 or less matches no
     * version; a value of 42 matches only versionCode 42.
     */
    public boolean isInStagedRelease(int versionCode) {
        return (defaultStagedRelease > 0 &&
                versionCode == defaultStagedRelease);
    }
}
