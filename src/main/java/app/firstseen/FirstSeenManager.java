package app.firstseen;

import android.content.Context;

import common.InstabugLogger;
import common.ResourceNames;
import app.device.AppContextProvider;
import settings.InstabugSettings;
import network.CallbackHelper;
import network.Request;

import org.json.JSONObject;

/**
 * FirstSeenManager is responsible for setting the value of the app's first_seen
 */

public class FirstSeenManager {


    private static FirstSeenManager instance;

    /**
     * True while a request is in flight; unless forced, shouldFetch refuses new requests while it
     * is set.
     */
    boolean fetching;

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized FirstSeenManager getInstance() {
        if (instance == null) {
            instance = new FirstSeenManager();
        }
        return instance;
    }

    /**
     * Check if fetching isn't in progress and then start it
     *
     * @param context: current context
     */
    public synchronized void fetch(final Context context, boolean force) {
        // fetch is synchronized, so two callers cannot both pass shouldFetch before fetching is
        // set.
        if (shouldFetch(context, force)) {

            // Set before the request starts so a later caller sees the fetch in progress.
            fetching = true;
            FirstSeenRequest.getInstance().fetch(context, new Request.Callback<JSONObject, Throwable>() {
                @Override
                public void onSuccess(JSONObject response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    CallbackHelper.fail(this, throwable);
                }

                @Override
                public void onError(Throwable error) {
                    handleError(error);
                }

                @Override
                public void onComplete() {
                    CallbackHelper.complete(this);
                }

                public void handleError(Throwable error) {
                    // Clearing the flag lets a later call retry after an error.
                    fetching = false;
                    InstabugLogger.e("IBG-Core", "Fetching first seen response ");
                }

                public void handleResponse(JSONObject response) {
                    if (response != null) {
                        if (response.has("first_seen")) {
                            try {
                                long firstSeen = response.getLong("first_seen");
                                // -1 leaves the stored first seen value and version unchanged.
                                if (firstSeen != -1) {
                                    InstabugSettings.getInstance().setFirstSeen(firstSeen);
                                    // Saving the current app version means shouldFetch declines
                                    // further requests on this version.
                                    InstabugSettings.getInstance().setFirstSeenVersion(ResourceNames.getAppVersion(context));
                                }
                            } catch (Exception e) {
                                InstabugLogger.e("IBG-Core", "Something went wrong while parsing first_seen response");
                            }
                            fetching = false;
                        } else {
                            fetching = false;
                            InstabugLogger.w("IBG-Core", "first_seen response doesn't has a key first_seen");
                        }
                    } else {
                        fetching = false;
                        InstabugLogger.e("IBG-Core", "first_seen response is null");
                    }
                }
            });
        }
    }


    /**
     * Does nothing when no app context is available yet. Exceptions are logged, not thrown.
     */
    public void fetchFirstSeen(boolean force) {
        try {
            Context context = AppContextProvider.getContext();
            if (context != null) {
                fetch(context, force);
            }
        } catch (Exception e) {
            InstabugLogger.e("IBG-Core", "json exception while fetching first_seen request" + e.getMessage());
        }
    }

    /**
     * Check if fetch first_seen request is allowed by validating first_seen_version saved versus app version
     *
     * @param context: current context
     * @return boolean about should fetch or not
     */
    public boolean shouldFetch(Context context, boolean force) {

        // force skips both the in-flight check and the version check, and it leaves the saved
        // version as it is.
        if (force) {
            return true;
        }
        if (fetching) {
            return false;
        } else if (InstabugSettings.getInstance().getFirstSeenVersion() != null && ResourceNames.getAppVersion(context).equals(InstabugSettings.getInstance().getFirstSeenVersion())) { // check whether first_seen_version in preference is equals current app version or not

            return false;
        } else {
            // versions don't be sync, so this is new version, delete saved version as this is new app Version
            InstabugSettings.getInstance().setFirstSeenVersion(null);
            return true;
        }
    }

}
