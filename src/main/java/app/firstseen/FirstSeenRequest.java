/*
 * Sends a GET to the /first_seen endpoint with an app-version header and turns the reply into a
 * JSONObject for the caller's callback. fetch builds the request and hands it to a NetworkManager
 * under the "CORE" label. An anonymous callback then maps a 200 reply to onSuccess and every other
 * reply to onError. A single lazily created instance owns the one NetworkManager used for every
 * call.
 */
package app.firstseen;

import android.content.Context;

import common.InstabugLogger;
import common.ResourceNames;

import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;

import network.CallbackHelper;
import network.Header;
import network.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Request class called to get first_seen from server
 */
public class FirstSeenRequest {


    private static FirstSeenRequest instance;
    private final NetworkManager networkManager = new NetworkManager();

    private FirstSeenRequest() {
    }

    public static FirstSeenRequest getInstance() {
        if (instance == null) {
            instance = new FirstSeenRequest();
        }
        return instance;
    }

    /**
     * Prepare Request Object and sends it
     *
     * @param context:  Current context
     * @param callback: callback to be notified with the response
     */
    public void fetch(final Context context, final Request.Callback<JSONObject, Throwable> callback) {

        // With a null context or a null callback, fetch returns without sending anything and
        // without calling back.
        if (context != null && callback != null) {
            InstabugLogger.i("IBG-Core", "fetch first_seen");
            Request.Builder builder = new Request.Builder()
                    .endpoint("/first_seen")
                    .method("GET");
            addAppVersionHeader(context, builder);

            Request request = builder.build();

            InstabugLogger.i("IBG-Core", "First seen request started: " + request);

            // onFailure and onComplete go through CallbackHelper, while onSuccess and onError go
            // to the local handleResponse and handleError.
            networkManager.doRequest("CORE", 1, request, new Request.Callback<RequestResponse, Throwable>() {
                @Override
                public void onSuccess(RequestResponse response) {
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

                // Logs the error, then passes the same Throwable on to the caller's onError.
                public void handleError(Throwable error) {
                    InstabugLogger.e("IBG-Core", "getCurrentAppVersionFirstSeen got error: " + error.getMessage(), error);
                    callback.onError(error);
                }


                public void handleResponse(RequestResponse response) {
                    // A null response calls neither onSuccess nor onError on the caller's
                    // callback.
                    if (response != null) {
                        InstabugLogger.i("IBG-Core", "getCurrentAppVersionFirstSeen Succeeded, Response code: " + response.getResponseCode());
                        InstabugLogger.w("IBG-Core", "Response: " + response);
                        // Only status 200 counts as success; a 404, for example, reaches the
                        // caller as onError with a Throwable whose message ends in 404.
                        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            try {
                                // The body is cast to String; a null body yields an empty
                                // JSONObject, so the caller gets success without a first_seen key.
                                if (response.getResponseBody() != null)
                                    callback.onSuccess(new JSONObject((String) response.getResponseBody()));
                                else
                                    callback.onSuccess(new JSONObject());
                            } catch (JSONException e) {
                                // A body that fails to parse reaches the caller as onError
                                // carrying the JSONException.
                                InstabugLogger.e("IBG-Core", "getCurrentAppVersionFirstSeen got JSONException: " + e.getMessage(), e);
                                callback.onError(e);
                            }
                        } else {
                            callback.onError(new Throwable("getCurrentAppVersionFirstSeen got error with response code:" + response.getResponseCode()));
                        }

                    }
                }
            });
        }

    }


    /**
     * fetch has already checked that the context is non-null before this runs.
     */
    private void addAppVersionHeader(Context context, Request.Builder requestBuilder) {
        requestBuilder.addHeader(new Header("app-version", ResourceNames.getAppVersion(context)));
    }


}
