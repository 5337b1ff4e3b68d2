package analytics2;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.dashboard.event.model.BgrAnalyticsDataSet;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The analytics endpoint: one call posts a data set (the device and its events) and emits the
 * server's JSON answer.
 */
public interface AnalyticsService {

    @POST("events")
    Observable<JsonObject> upload(@Body BgrAnalyticsDataSet dataSet);
}
