/*
 * Fetches surveys from SurveysService only while surveys are enabled and only once more than 10
 * seconds have passed since the time SurveyUtils stored at the last response. The caller supplies
 * a ResultListener at construction, and that listener receives either the parsed surveys or an
 * error. When the checks fail, fetch does nothing and no callback fires.
 */
package remote.fetch;

import model.Survey;
import survey.network.SurveysService;
import survey.state.SurveyUtils;

import android.content.Context;

import com.instabug.library.util.TimeUtils;

import java.util.List;

import net.CallbackDefaults;

import org.json.JSONException;
import org.json.JSONObject;

public class ThrottledFetcher {
    private ResultListener listener;

    public interface ResultListener {
        void onSuccess(List surveys);

        void onError(Throwable throwable);
    }

    public ThrottledFetcher(ResultListener listener) {

        this.listener = listener;
    }

    private boolean isRefreshDue() {
        // Due when more than 10,000 ms separate now from the stored time. For example, stored
        // 1,000 and now 12,000 gives 11,000, so the fetch is due; now 11,000 gives exactly 10,000,
        // so it is not.
        return TimeUtils.currentTimeMillis() - SurveyUtils.getFrequency() > 10_000L;
    }

    /**
     * Executes a fetch if {@link SurveyUtils#isSurveyEnabled()} holds and the throttling interval has passed.
     * If a fetch doesn't run, the result listener's callbacks will not be called.
     */

    public void fetch(Context context, String appToken) {


        // Both conditions must hold; otherwise the method returns without notifying the listener.
        if (SurveyUtils.isSurveyEnabled() &&  isRefreshDue()) {
            SurveysService.getInstance().fetch(appToken, new SurveysService.Callback() {
                @Override
                public void onFailed(Object response) {
                    // The failure payload is cast to Throwable and forwarded to the listener's
                    // onError.
                    handleError((Throwable) response);
                }

                @Override
                public void onSucceeded(Object response) {
                    handleResponse((JSONObject) response);
                }

                @Override
                public void onException(Throwable throwable) {
                    // Exceptions and completion go to CallbackDefaults, not to the listener.
                    CallbackDefaults.onException(this, throwable);
                }

                @Override
                public void onCompleted() {
                    CallbackDefaults.onCompleted(this);
                }

                public void handleError(Throwable throwable) {
                    listener.onError(throwable);
                }

                public void handleResponse(JSONObject response){
                    try {
                        // The timestamp is stored before parsing, so a null or malformed response
                        // still starts a new 10-second window.
                        SurveyUtils.setFrequency(TimeUtils.currentTimeMillis());
                        if (response != null) {
                            // Primary and additional surveys are merged into one list. A
                            // JSONException from either parse is passed to onError.
                            List surveys = Survey.fromJson(response);
                            surveys.addAll(Survey.additionalFromJson(response));
                            listener.onSuccess(surveys);
                        } else {
                            // A null response is reported to the listener as a
                            // NullPointerException instead of being thrown.
                            listener.onError(new NullPointerException("Json response is null"));
                        }
                    }catch (JSONException e) {
                        listener.onError(e);
                    }
                }
            });
        }
    }
}
