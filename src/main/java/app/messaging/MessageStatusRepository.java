package app.messaging;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

import verification.UpdateManager;

/**
 * The message status service of the app's server: read receipts pushed and pulled in bulk, and
 * the phone number verification. Each call is one request whose JSON answer the stream emits.
 */
public class MessageStatusRepository {

    /**
     * The service's endpoints, relative to the base URL of the app's Retrofit client.
     */
    interface StatusApi {
        @POST("status/push")
        Observable<JsonObject> push(@Body JsonObject body);

        @POST("status/pull")
        Observable<JsonObject> pull(@Body JsonObject body);

        @POST("verification/request")
        Observable<JsonObject> requestVerification(@Body JsonObject body);

        @POST("verification/validate")
        Observable<JsonObject> validateCode(@Body JsonObject body);
    }

    private final StatusApi api;

    /**
     * Requests go through the given client on the base URL of the given Retrofit.
     */
    public MessageStatusRepository(Gson gson, Context context, Retrofit retrofit, OkHttpClient client) {
        this.api = retrofit.newBuilder().client(client).build().create(StatusApi.class);
    }

    public Observable<JsonObject> sendStatusUpdate(UpdateManager.UpdateType type, JsonObject body) {
        return type == UpdateManager.UpdateType.PUSH ? api.push(body) : api.pull(body);
    }

    public Observable<JsonObject> requestVerification(JsonObject request) {
        return api.requestVerification(request);
    }

    public Observable<JsonObject> validateCode(JsonObject request) {
        return api.validateCode(request);
    }
}
