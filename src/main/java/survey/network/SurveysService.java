package survey.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app's surveys from the survey service. Its address is the system property
 * "survey.service.url" (default https://surveys.service.example/), so a run or a test can point it
 * at this machine.
 */
public final class SurveysService {
    private static final SurveysService instance = new SurveysService();

    /**
     * What a fetch ends in: onSucceeded with the JSON answer, or onFailed with the error (an HTTP
     * error or an unreadable answer); an I/O failure goes to onException. onCompleted follows
     * either way.
     */
    public interface Callback {
        void onSucceeded(Object response);

        void onFailed(Object response);

        void onException(Throwable throwable);

        void onCompleted();
    }

    private final OkHttpClient client = new OkHttpClient();

    private SurveysService() {
    }

    public static SurveysService getInstance() {
        return instance;
    }

    public void fetch(String appToken, Callback callback) {
        HttpUrl base = HttpUrl.get(System.getProperty("survey.service.url", "https://surveys.service.example/"));
        HttpUrl url = base.newBuilder()
                .addPathSegment("surveys")
                .addQueryParameter("application_token", appToken)
                .build();
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onException(e);
                callback.onCompleted();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onFailed(new IOException("Surveys request failed with code " + response.code()));
                    } else {
                        callback.onSucceeded(new JSONObject(body != null ? body.string() : "{}"));
                    }
                } catch (IOException | JSONException e) {
                    callback.onFailed(e);
                }
                callback.onCompleted();
            }
        });
    }
}
