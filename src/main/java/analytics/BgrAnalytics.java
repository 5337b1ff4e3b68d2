/*
 * Collects analytics events for the app, forwards allowed ones to a BgrAnalyticsProcessor together
 * with device, campaign and connectivity data, and keeps a local event store in step through an
 * EventDao. A lazily created singleton holds the processor, the device data and the event data,
 * while campaign, UTM and operator values live in static fields shared by all calls. The processor
 * answers through listener: onEventList inserts events into the repository and onEvents deletes
 * them. flushPendingEvents reads stored events older than thirty seconds, uploads them in batches
 * of five through BatchUploader, deletes each accepted batch and finally prunes the store. The
 * uploading flag stops a second flush from starting while one runs.
 */
package analytics;

import app.messaging.SharedPreferenceManagerBase;
import app.messaging.SharedPreferenceManager;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import db.EventDao;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.dashboard.event.model.BgrAnalyticsEventData;
import com.prirara.chat.sms.dashboard.event.model.DeviceData;
import com.prirara.chat.sms.domain.entities.persistance.eventdb.BgrAnalyticsEvent;
import com.prirara.chat.sms.presentation.messenger.AdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.analytics2.BgrAnalyticsProcessor;
import app.core.StringUtils;
import app.util.Disposables;
import app.utils.ColorUtils;
import app.utils.Logger;

public class BgrAnalytics {

    private static String tag = "BgrAnalytics";
    /**
     * Only trackEventIfAllowed reads this; while it is true, as set here, events from pro users
     * still go through.
     */
    private static boolean logAllEvents = true;

    /**
     * Never assigned in this class, so BgrAnalyticsEventData is built with null tags.
     */
    private String[] eventTags = null;
    //------------------------ variables ---------------------------------
    EventDao repository;
    private BgrAnalyticsProcessor sender;
    private BgrAnalyticsEventData eventData;
    private DeviceData deviceData;
    /**
     * Set under the instance lock in sendPendingEvents and cleared from the upload thread when a
     * run ends; volatile so a later flush sees the cleared value.
     */
    private volatile boolean uploading;
    /**
     * Static, so values set through init or setCampaignParams apply to every event the singleton
     * sends.
     */
    private static String utmSource, utmMedium, campaign, adContent, adTerm;
    private static  String networkOperator = null;

    /**
     * sendEvent drops every event whose name is not in this list; matching is exact and
     * case-sensitive through List.contains.
     */
    private static List allowedEvents = Arrays.asList("Downloads(Google Play)", "Downloads", "App opened",
            "SMS Sent", "MMS Sent",
            "ad_request_attempt", "ad_request", "ad_click",
            "contextual_ad_click", "ad_display", "contextual_ad_display", "ad_accidental_click",
            "contextual_ad_accidental_click");

    /**
     * Return singleton instance
     */
    static volatile BgrAnalytics instance;
    /**
     * Double-checked locking on the volatile field builds one instance; only the Context of the
     * first caller is used to build it.
     */
    private static BgrAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (BgrAnalytics.class) {
                if (instance == null) {
                    instance = new BgrAnalytics(context);

                }
            }
        }
        return instance;
    }
    //------------------------ methods ---------------------------------
    private BgrAnalytics(Context context)
    {
        // Order matters: the operator and UTM values must be loaded before initEventData and
        // DeviceData read them, and injection comes last.
        loadOperatorName(context);
        loadUtmParams(context);
        deviceData = new DeviceData(context, utmSource, utmMedium);
        sender = new BgrAnalyticsProcessor();
        initEventData();
        registerComponent(context);
    }

    /**
     * Async sendEvent
     */
    public static void trackEventAsync(final Context context, final String event, final JsonObject data)
    {
        // Goes through trackEventIfAllowed, unlike trackEvent, which skips the pro-version check.
        StringUtils.runOnMainOrSelf(() -> trackEventIfAllowed(context, event, data));

    }

    /**
     * Sync
     */
    public static void trackEvent(Context context, String event)
    {
        sendEvent(context, event, null);
    }

    /**
     * Sends an allowed event through the processor
     */
    public static void sendEvent(Context context, String event, JsonObject data)
    {
        // Events pass only when AdConfig.testMode is true and the name is listed; otherwise the
        // call returns without creating the singleton.
        if(!AdConfig.testMode)
            return;
        if(!allowedEvents.contains(event))
            return;

        BgrAnalytics analytics = BgrAnalytics.getInstance(context);

        // The listener is handed over so the processor's results come back to onEventList, which
        // stores events, and onEvents, which deletes them.
        analytics.sender.trackEvent(event, analytics.deviceData, analytics.eventData, campaign, adContent, adTerm,
                isWifiConnected(context), data, analytics.listener);
    }

    private void initEventData() {
        // Built once in the constructor, right after loadOperatorName, so it carries the operator
        // name read at that moment.
        eventData = new BgrAnalyticsEventData(networkOperator, eventTags);
    }

    public static void setCampaignParams(String campaign, String adContent, String adTerm)
    {
        BgrAnalytics.campaign = campaign;
        BgrAnalytics.adContent = adContent;
        BgrAnalytics.adTerm = adTerm;

    }

    private void loadOperatorName(Context context)
    {
        TelephonyManager test = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        networkOperator = test.getNetworkOperatorName();
    }

    /**
     * Stores the utm params and saves them in the background
     */
    public static void init(final Context context, String utmSource, String utmMedium)
    {
        // The fields are set at once, so events sent before the background save finishes already
        // use them; if init runs before the singleton exists, loadUtmParams then skips the stored
        // values.
        BgrAnalytics.utmSource = utmSource;
        BgrAnalytics.utmMedium = utmMedium;
        // The preference write runs on the io scheduler and its result is ignored.
        Single.fromCallable(() -> saveUtmParamsAsync(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    private static Boolean saveUtmParamsAsync(Context context)
    {
        return saveUtmParams(context);
    }

    private static boolean saveUtmParams(Context context) {
        // With both values null nothing is written and false is returned; a single non-null value
        // is written alone, leaving the other stored key untouched.
        if(utmSource == null && utmMedium == null)
            return false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("DASHBOARD_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if(utmSource != null)
                editor.putString("utm_s", utmSource);
            if(utmMedium != null)
                editor.putString("utm_m", utmMedium);
            ColorUtils.applyEditor(editor);
            return true;
        }catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Load utm params from shared preferences
     */
    private void loadUtmParams(Context context)
    {
        // Stored values are read only when neither field is set yet, and a missing key yields an
        // empty string; init(context, "x", null) before the first event leaves utmMedium null.
        if(utmSource == null && utmMedium == null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences("DASHBOARD_PREF", Context.MODE_PRIVATE);
                utmSource = preferences.getString("utm_s", "");
                utmMedium = preferences.getString("utm_m", "");
            } catch (Exception e) {
            }
        }
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or an active network of another type, counts as not on Wi-Fi.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The processor calls back here: onEventList stores new events through sendEvents, and
     * onEvents removes uploaded ones through saveEvents.
     */
    BgrAnalyticsProcessor.EventCallback listener = new BgrAnalyticsProcessor.EventCallback() {
        @Override
        public void onEvents(ArrayList list) {
            saveEvents(list);
        }

        @Override
        public void onEventList(ArrayList list) {
            sendEvents(list);
        }
    };

    private static void logInsertError(Throwable throwable) {

        StringUtils.logError(tag, throwable);
    }

    private void registerComponent(Context context)
    {
        // Injection happens only when the application context is AndroidApplication; otherwise
        // repository keeps whatever BgrAnalyticsAccessor set, and the repository-based methods
        // return early while it is null.
        if(context.getApplicationContext() instanceof AndroidApplication)
        {
            AndroidApplication application = (AndroidApplication)context.getApplicationContext();
            application.getAppComponent().inject(this);
        }
    }

    public void saveEvents(ArrayList events)
    {
        // Converts the uploaded BgrAnalyticsEventData items back into entities so the repository
        // can delete them; a null or empty list, or a missing repository, does nothing.
        if(events == null || events.size() <= 0 || repository == null)
            return;
        try {
            BgrAnalyticsEvent[] bgrAnalyticsEvents = new BgrAnalyticsEvent[events.size()];
            for (int i = 0; i < events.size(); ++i) {
                BgrAnalyticsEventData data = (BgrAnalyticsEventData)events.get(i);
                BgrAnalyticsEvent event = new BgrAnalyticsEvent(data);
                bgrAnalyticsEvents[i] = event;
            }
            // Deletion runs on the io scheduler, and any error is only logged.
            repository.deleteEvents(bgrAnalyticsEvents)
                    .subscribeOn(Schedulers.io())
                    .doOnError(BgrAnalytics::logInsertError)
                    .subscribe(new Disposables.AtomicDisposable());

        }catch (Exception ex)
        {
            Logger.logInfo(tag, "Error 2: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Keeps at most the 1000 newest events of the last 30 days and passes the rest to the repository
     */
    public void saveOldEvents(List events)
    {
        if(events == null || events.size() <= 0 || repository == null)
            return;
        try {
            // Walks from the last element backwards, counting up to 1000 events no older than 30
            // days and stopping at the first older one; that trailing run is kept and every
            // earlier element is deleted. With 1500 recent events, 1000 are kept and indices 499
            // down to 0 are deleted; if the last event is already older than 30 days, all of them
            // are deleted.
            int startingStep = events.size();
            int stepsForDeletion = 0;
            for (int i = 0; i < Math.min(1000, startingStep); ++i) {
                int index = startingStep - 1 - i;
                BgrAnalyticsEvent event = (BgrAnalyticsEvent) events.get(index);
                long currentTime = System.currentTimeMillis();
                long oldTime = currentTime - (long)DateUtils.DAY_IN_MILLIS*30;
                if(event.mTime >= oldTime)
                    stepsForDeletion++;
                else
                    break;

            }
            // stopPosition is the number of events to delete, so the array holds exactly the
            // elements before the kept run, in reverse order.
            int stopPosition = startingStep - stepsForDeletion;
            BgrAnalyticsEvent[] bgrAnalyticsEvents = new BgrAnalyticsEvent[stopPosition];

            for (int i = stepsForDeletion; i < startingStep; ++i) {
                BgrAnalyticsEventData data = new BgrAnalyticsEventData((BgrAnalyticsEvent)events.get(startingStep - 1 - i));
                BgrAnalyticsEvent event = new BgrAnalyticsEvent(data);
                bgrAnalyticsEvents[i -  stepsForDeletion] = event;
            }
           // Skips the repository call when every event is kept.
           if(stopPosition > 0) {
               repository.deleteEvents(bgrAnalyticsEvents)
                       .subscribeOn(Schedulers.io())
                       .doOnError(BgrAnalytics::logOldEventsError)
                       .subscribe(new Disposables.AtomicDisposable());
           }

        }catch (Exception ex)
        {
            Logger.logInfo(tag, "Error 3: " + ex.getLocalizedMessage());
        }
    }

    private static void logOldEventsError(Throwable throwable) {

        StringUtils.logError(tag, throwable);
    }

    public void sendEvents(ArrayList events)
    {
        // Turns each BgrAnalyticsEventData from the processor into an entity and inserts the whole
        // batch on the io scheduler, logging any failure.
        if(events == null || events.size() <= 0 || repository == null)
            return;
        try {
            final BgrAnalyticsEvent[] eventData = new BgrAnalyticsEvent[events.size()];
            for (int i = 0; i < events.size(); ++i) {
                BgrAnalyticsEventData data = (BgrAnalyticsEventData)events.get(i);
                BgrAnalyticsEvent event = new BgrAnalyticsEvent(data);
                eventData[i] = event;
            }
            repository.insertEvents(eventData)
                    .subscribeOn(Schedulers.io())
                    .doOnError(BgrAnalytics::logSendError)
                    .subscribe(new Disposables.AtomicDisposable());

        }catch (Exception ex)
        {
            Logger.logInfo(tag, "Error 1: " + ex.getLocalizedMessage());
        }
    }

    private static void logSendError(Throwable throwable) {

        StringUtils.logError(tag, throwable);
    }

    public static void flushPendingEvents(final Context context)
    {
        // Flushing, like sending, happens only in AdConfig.testMode; the work runs through
        // StringUtils.runAsync.
        if(!AdConfig.testMode)
            return;
        StringUtils.runAsync(() -> sendPendingEvents(context));
    }
    private static void sendPendingEvents(Context context) {

        // Skipped when event upload is disabled, or when getPESTime lies within the last minute; a
        // time stamped 30 seconds ago returns here.
        if(!ColorUtils.isEventUploadEnabled())
            return;

        SharedPreferenceManagerBase sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        long pes = sharedPreferenceManager.getPESTime();
        if(pes > System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS)
            return;
        BgrAnalytics instance = BgrAnalytics.getInstance(context);
        if(instance == null)
            return;
        // The check and the set of uploading share the instance lock, so two flushes cannot both
        // start an upload.
        synchronized (instance) {
            if(instance.uploading)
                return;

            instance.uploading = true;
        }
        // The upload runs on the computation scheduler; uploading is cleared by the task itself,
        // not here.
        instance
                .createUploadTask(sharedPreferenceManager)
                .subscribeOn(Schedulers.computation())
                .subscribe();

    }

    /**
     * Nothing runs until the returned Completable is subscribed, and it neither checks nor sets
     * uploading.
     */
    public Completable createUploadTask(SharedPreferenceManagerBase sharedPreferenceManager)
    {
        return Completable
                .fromAction(() -> uploadPendingEvents(sharedPreferenceManager));
    }

    private void uploadPendingEvents(SharedPreferenceManagerBase sharedPreferenceManager) {
        if(repository == null) {
            uploading = false;
            return;
        }
        try {
            long time = System.currentTimeMillis();
            // Only events older than thirty seconds are uploaded; newer ones wait for a later
            // flush.
            long oldTime = time - (long)DateUtils.MINUTE_IN_MILLIS/2;
            // blockingGet holds this worker thread until the query finishes.
            List events = repository.getEventsBefore(oldTime).blockingGet();

            if(events == null || events.size() == 0) {
                uploading = false;
                return;
            }

            sharedPreferenceManager.setPEmojiSentTime(System.currentTimeMillis());

            // buffer(5) splits 12 events into batches of 5, 5 and 2; the trampoline scheduler runs
            // them one after another on this thread and ends with onComplete.
            Observable
                    .fromIterable(events)
                    .buffer(5)
                    .subscribeOn(Schedulers.trampoline())
                    .subscribe(new BatchUploader(this, events));
        }
        catch(Exception ex) {
            Logger.logInfo(tag, "Error 5: " + ex.getLocalizedMessage());
            // Clearing the flag here lets the next flush retry after a failed query.
            uploading = false;
        }
    }

    private static void trackEventIfAllowed(Context context, String event, JsonObject data)
    {

        boolean isProVersion = ColorUtils.isProVersion(context);
        // Events from pro users are only logged and dropped when logAllEvents is false.
        if(isProVersion && (logAllEvents == false)) {
            Logger.logDebug(tag,  "Biggerpan Event: " + event);
            return;
        }

        sendEvent(context, event, data);
    }

    /**
     * Uploads each batch from the buffer; when the stream ends it clears uploading and prunes the
     * full list of fetched events.
     */
    class BatchUploader implements Observer {

        final List events;
        final BgrAnalytics analytics;

        BatchUploader(BgrAnalytics analytics, List events)
        {
            this.analytics = analytics;
            this.events = events;

        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object o) {
            List batch = (List)o;
            uploadBatch(batch);
        }

        public void uploadBatch(List batch)
        {
            // TrafficStats attributes this thread's socket traffic to the tag set here.
            TrafficStats.setThreadStatsTag(10002);
            if(batch == null || batch.size() <= 0 || BgrAnalytics.getSender(analytics) == null)
                return;
            // These same objects reach onEvents, which rebuilds events from them and deletes
            // those.
            ArrayList events = new ArrayList();
            for (int i = 0; i < batch.size(); ++i) {
                events.add( new BgrAnalyticsEventData((BgrAnalyticsEvent)batch.get(i)));
            }
            try
            {
                // Each batch is sent with a blocking call, so batches never overlap.
                JsonObject response = (JsonObject) BgrAnalytics.getSender(analytics)
                        .createEventObservable(BgrAnalytics.getDeviceData(analytics), events)
                        .blockingSingle();
                // Only a non-null response deletes the batch from the store; on failure the batch
                // stays and a later flush fetches it again.
                if(response != null )
                    analytics.listener.onEvents(events);



            } catch (Exception ex)
            {
                String msg = ex.getLocalizedMessage();
                // Connection failures are dropped silently; other errors, including those with a
                // null message, are logged.
                if(msg == null || !msg.contains("Failed to connect"))
                    Logger.logInfo(BgrAnalytics.getTag(), "Error 4: " + msg);
            }
        }

        @Override
        public void onError(Throwable e) {
            // An error ends the stream without saveOldEvents, so the store is not pruned on that
            // run.
            BgrAnalytics.setUploading(analytics, false);
        }

        @Override
        public void onComplete() {
            BgrAnalytics.setUploading(analytics, false);
            // Receives the whole fetched list, including batches that were just deleted.
            analytics.saveOldEvents(events);
        }
    }

    /**
     * These static accessors let BatchUploader reach the fields of a given BgrAnalytics.
     */
    static BgrAnalyticsProcessor getSender(BgrAnalytics app) { return app.sender; }
    static DeviceData getDeviceData(BgrAnalytics app) { return app.deviceData; }
    static void setUploading(BgrAnalytics app, boolean uploading) { app.uploading = uploading; }
    static String getTag() { return tag; }
}
