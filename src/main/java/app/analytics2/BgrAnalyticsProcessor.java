/*
 * Builds analytics event batches and uploads them over HTTP with Retrofit and RxJava. trackEvent
 * turns the event name into lower snake case, fills a new event data object with device and event
 * fields, and wraps it with the device data into a data set. It hands the event list to the
 * callback's onEventList at once, then starts the upload through postEvents. postEvents subscribes
 * on the io scheduler, logs each response and then calls onEvents, while a failure is only logged.
 * createEventObservable returns the upload without subscribing, so the caller decides when and on
 * which scheduler it runs.
 */
package app.analytics2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.dashboard.event.model.BgrAnalyticsDataSet;
import com.prirara.chat.sms.dashboard.event.model.BgrAnalyticsEventData;
import com.prirara.chat.sms.dashboard.event.model.DeviceData;

import analytics2.AnalyticsService;
import app.utils.Logger;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BgrAnalyticsProcessor {

    // The system property "analytics.service.url" points the events at another server (a run or
    // a test on this machine).
    private final String baseUrl = System.getProperty("analytics.service.url", "https://analytics.service.example/");
    /**
     * Built once in the constructor; every upload creates a fresh AnalyticsService proxy from this
     * instance.
     */
    private Retrofit retrofit;

    public BgrAnalyticsProcessor() {
        Gson gson;
        gson = new Gson();
        // three 2 second timeouts on the HTTP client
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.SECONDS)
                .readTimeout(2L, TimeUnit.SECONDS)
                .writeTimeout(2L, TimeUnit.SECONDS)
                .build();
        // The Gson converter serializes the data set into the request body and parses the reply,
        // and the RxJava2 call adapter is what lets upload return an Observable.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(okClient)
                .build();
    }

    /**
     * onEventList fires before the request is sent, and onEvents fires only after a successful
     * response; neither is called when the upload fails.
     */
    public interface EventCallback {
        void onEvents(ArrayList aEvents);

        void onEventList(ArrayList aEvents);
    }

    /**
     * Lowercases the text, splits it on single spaces and joins the non-empty pieces with
     * underscores: "Page  Opened" splits into "page", "", "opened", and the empty piece is
     * skipped, giving "page_opened". A null input makes toLowerCase throw; the catch swallows it
     * and null is returned.
     */
    private static String toSnakeCase(String str) {
        String snakeCar = str;
        try {
            snakeCar = str.toLowerCase();
            final String[] tokens = snakeCar.split(" ");

            final StringBuilder temp = new StringBuilder();
            for (int i = 0; i < tokens.length; i++) {
                final String token = tokens[i];
                if ((token != null) && !token.isEmpty()) {
                    if (i > 0) {
                        temp.append("_");
                    }
                    temp.append(token);
                }
            }
            snakeCar = temp.toString();
        } catch (Exception ex) {
            // ignore
        }
        return snakeCar;
    }

    /**
     * Runs from the response handler, so it reports the events only after the server answered.
     */
    private void notifyEvents(BgrAnalyticsDataSet dataSet, EventCallback aCallback) {
        if (aCallback != null) {
            ArrayList eventsList = dataSet.getEvents();
            aCallback.onEvents(eventsList);
        }
    }

    private void notifyEventList(ArrayList aEvents,
                                 EventCallback aCallback) {
        if (aCallback != null) {
            aCallback.onEventList(aEvents);
        }
    }

    /**
     * deviceData must not be null, since its mDeviceId is read before anything is sent. The event
     * list reaches onEventList before the upload starts, whether or not the upload later succeeds.
     */
    public void trackEvent(String event, DeviceData deviceData, BgrAnalyticsEventData eventData,
                           String eventDesc, String logT, String rev, boolean isDarkTheme,
                           JsonObject extraData, EventCallback callback) {
        final String eventName = toSnakeCase(event);
        // The device and event fields are filled into a new BgrAnalyticsEventData built from the
        // argument, not into the argument itself.
        final BgrAnalyticsEventData eventData2 = new BgrAnalyticsEventData(eventData);
        eventData2.populateEventData(deviceData.mDeviceId, eventName, eventDesc, logT, rev, isDarkTheme, extraData);
        final BgrAnalyticsDataSet dataSet = new BgrAnalyticsDataSet(deviceData, eventData2);
        notifyEventList(dataSet.getEvents(), callback);
        postEvents(dataSet, callback);
    }

    /**
     * The returned Observable is cold: no request is made until the caller subscribes.
     */
    public Observable createEventObservable(DeviceData aDeviceData, ArrayList aEventsList) {
        final BgrAnalyticsDataSet dataSet = new BgrAnalyticsDataSet(aDeviceData, aEventsList);
        return retrofit.create(AnalyticsService.class).upload(dataSet);
    }

    public void postEvents(final BgrAnalyticsDataSet dataSet, final EventCallback aCallback) {
        // subscribeOn moves the request off the caller's thread, and observeOn delivers the
        // responses on an io thread too, so EventCallback methods never run on the caller's
        // thread.
        retrofit.create(AnalyticsService.class).upload(dataSet)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object aObj) {
                        onResponse((JsonObject) aObj);
                    }

                    public void onResponse(JsonObject aData) {
                        // If turning the reply into text throws, a plain success line is logged
                        // instead, and the callback still runs afterwards.
                        try {
                            final String brc = aData.toString();
                            Logger.logInfo("BgrAnalyticsProcessor", "Event Api :" + brc);
                        } catch (Exception ex) {
                            Logger.logInfo("BgrAnalyticsProcessor", "Event Api: Success");
                        }
                        notifyEvents(dataSet, aCallback);
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            Logger.logInfo("BgrAnalyticsProcessor", "Event Api: Failed: " + t.getLocalizedMessage());
                        } catch (Exception ex) {
                            Logger.logInfo("BgrAnalyticsProcessor", "Event Api: Failed");
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

}
