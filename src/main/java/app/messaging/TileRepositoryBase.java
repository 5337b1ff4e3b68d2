/*
 * Finds "tiles" for SMS messages and builds web-link previews, exposing each job as an RxJava
 * Observable. Every public getter wraps a private source in Observable.defer, so no work starts
 * until subscription, and each subscription repeats the work on the subscribing thread. Tile jobs
 * make blocking Retrofit calls and keep results in the SharedPreferenceManager cache. Preview jobs
 * scrape pages with Jsoup, or with an offscreen ScrapingWebView that writes back into the cached
 * DataListBean. Subclasses provide persistence through saveRawResponse, saveDataList,
 * fetchDataList and attachNerOutput, which the request and preview paths call at fixed points.
 */
package app.messaging;

import app.api.ApiService;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;


import app.dao.mixeddb.SpamEntryDao;

import api.ShortenUrlApi;
import api.TileApi;


import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import app.core.DisplayUtils;
import app.core.Utils;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.DataListBeanBase;
import com.prirara.chat.sms.domain.entities.MetaData;
import com.prirara.chat.sms.domain.entities.ReferencedRequest;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.TileRequest;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;

import event.AppEvent;

import messaging.model.Message2;

import app.language.LanguageDetector;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import retrofit2.Retrofit;

import app.text.spans.ScrapingWebView;

import app.utils.ColorUtils;
import app.utils.Logger;

import sms.filter.MessagesFilterer;

/**
 * Abstract base class: subclasses must implement the four persistence hooks. Everything else here
 * reads and writes through the shared context, retrofit and gson instances passed to the
 * constructor.
 */
public abstract class TileRepositoryBase extends BaseThreadRepository {

    Retrofit retrofit;
    Gson gson;
    protected Context context;
    LocationModel location;
    /**
     * Holds the offscreen preview web views created by attachWebsitePreview. Each view stays
     * referenced here until its preview callback or page-loaded callback removes it, or until
     * clearViews empties the list.
     */
    ArrayList<ScrapingWebView> activeViews;

    /**
     * All four dependencies are stored as given. activeViews starts empty so attachWebsitePreview
     * can add to it without a null check.
     */
    public TileRepositoryBase(Retrofit retrofit, Gson gson, Context context, LocationModel location) {
        this.retrofit = retrofit;
        this.gson = gson;
        this.context = context;
        this.location = location;
        this.activeViews = new ArrayList<>();
    }

    /**
     * Time in milliseconds of the previous requestTileData call on this instance. It is used only
     * to log the gap between requests; 0 means no request has been made yet.
     */
    private long lastRequestTime = 0L;

    /**
     * Nothing is sent until subscription. Each new subscriber reruns the whole check-and-request
     * pipeline in requestTileData, including the blocking network call.
     */
    public Observable getTiles(final ArrayList<MessageModel> messageModels) {
        return Observable.defer(() -> tileRequestSource(messageModels));
    }

    /**
     * Deferred, so the cache lookup and the blocking tile fetch in resolveTile run once per
     * subscription on the subscriber's thread.
     */
    public Observable getTile(final String url) {
        return Observable.defer(() -> tileSource(url));
    }

    public Observable getPreview(final String url) {
        // The map is created once per getPreview call, outside defer. Every subscription to the
        // returned Observable therefore fills and emits this same HashMap instance.
        HashMap<String, Object> linkTitle = new HashMap<>();
        return Observable.defer(() -> previewSource(url, linkTitle));
    }

    /**
     * Emits only the image URL taken from fetchMetaData, or an error when none is found.
     */
    public Observable getImageUrl(final String websiteUrl) {
        return Observable.defer(() -> imageUrlSource(websiteUrl));
    }

    /**
     * Builds the share URI and hands the subscriber to the shortening API when subscribed.
     */
    public Observable shortenUrlObservable(final TileModel tile) {
        return Observable.defer(() -> shortenUrlSource(tile));
    }

    /**
     * Each call looks up the SharedPreferenceManager singleton for the stored context rather than
     * keeping a reference.
     */
    public String getStringPreference(String name) {
        SharedPreferenceManager spManager = SharedPreferenceManager.getInstance(context);
        return spManager.getSetting(name);
    }

    public void saveSetting(String name, String value) {
        SharedPreferenceManager spManager = SharedPreferenceManager.getInstance(context);
        spManager.putSetting(name, value);
    }

    /**
     * Gate checked at the start of requestTileData; when this returns false, no tile request is
     * built or sent.
     */
    public boolean isPrivacyPolicyAccepted() {
        SharedPreferenceManager spManager = SharedPreferenceManager.getInstance(context);
        return spManager.isDps4Accepted();
    }

    /**
     * Example: {"entity":{"type":["url"]}} gives false, while ["url","phone"] or a missing "type"
     * gives true. If a JSON shape doesn't match, for example "type" is not an array, the exception
     * is printed and the method falls through to true.
     */
    protected boolean isNotUrlEntity(JsonObject entity) {
        // Returns false only when the entity's type list is exactly ["url"]
        try {
            if (Utils.hasNonEmptyValue(entity, "entity")) {
                JsonObject entityObj = entity.getAsJsonObject("entity");
                if (entityObj != null && Utils.hasNonEmptyValue(entityObj, "type")) {
                    JsonArray typeArray = entityObj.getAsJsonArray("type");
                    if (typeArray != null && typeArray.size() == 1 && "url".equals(typeArray.get(0).getAsString())) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Parses a full server response and forwards only its NER output to
     * SharedPreferenceManager.onConfigChanged. Malformed JSON is printed and ignored, and a
     * response without NER output changes nothing.
     */
    public void cacheNerOutput(String rawResponse) {
        try {
            // A parameterized TypeToken is needed because generics are erased at runtime; without
            // it Gson could not know the results are TileModel objects.
            Type type = TypeToken.getParameterized(DataListBean.class, TileModel.class).getType();
            DataListBean dataList = gson.fromJson(rawResponse, type);
            if (dataList != null && dataList.getNerOutput() != null) {
                SharedPreferenceManager.onConfigChanged(context, dataList.getNerOutput());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * requestTileData calls this before the network request, with a JSON object holding the main
     * message text, its date and its id.
     */
    protected abstract void saveRawResponse(String rawResponse);

    /**
     * Also used by the preview callback to get the localized "sent location" text it searches for
     * in the message body.
     */
    public String getStringResource(int resourceId) {
        return context.getString(resourceId);
    }

    /**
     * Returns whatever shouldShowPrivacyNotice(true) reports for the current context.
     */
    public boolean isTileSyncEnabled() {
        return SharedPreferenceManager.getInstance(context).shouldShowPrivacyNotice(true);
    }

    /**
     * Only drops the list's references; views already attached to a layout stay in it until their
     * onPageLoaded callback detaches them.
     */
    public void clearViews() {
        if (activeViews != null) {
            activeViews.clear();
        }
    }

    /**
     * Called by updateCachedTile after a cached website tile has been changed, so the changed list
     * is persisted.
     */
    public abstract void saveDataList(DataListBean dataList);

    /**
     * updateCachedTile calls this with a one-element list to load the cached list for a single
     * message; returning null makes that update a no-op.
     */
    public abstract DataListBean fetchDataList(ArrayList<MessageModel> messages);

    /**
     * Receives the server's DataListBean, the main message id and the full message list. Its
     * return value is exactly what getTiles emits.
     */
    protected abstract DataListBean attachNerOutput(DataListBean data, String id, ArrayList<MessageModel> new_messages);


    /**
     * Delegates to the message model, supplying the stored context.
     */
    public Message2.MagicCardState getMagicCardStatus(MessageModel messageModel) {
        return messageModel.getMagicCardStatus(context);
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * This repository has no spam store, so the DAO is null and the synchronous spam list below is
     * always a new empty list.
     */
    @Override
    protected SpamEntryDao getSpamDao() {
        return null;
    }

    @Override
    protected List getSpamEntriesSynchronously() {
        return new ArrayList<>();
    }

    /**
     * Sends the named analytics event with an empty JSON payload.
     */
    public void trackEvent(String eventName) {
        Utils.sendAnalyticsAsync(context, eventName, new JSONObject());
    }

    /**
     * A null or empty reference id never reaches the network: the method returns an Observable
     * that only errors with IllegalArgumentException. Otherwise the Retrofit Observable is built
     * immediately, not deferred.
     */
    public Observable sendReferencedRequest(String referenceId, boolean isReferenced) {
        if (referenceId != null && !referenceId.isEmpty()) {
            ApiService apiService = retrofit.create(ApiService.class);
            ReferencedRequest referencedRequest = new ReferencedRequest(referenceId, isReferenced);
            // The first argument is produced at call time by Utils.decryptString from the two
            // literals; the request body carries the id and the flag.
            return apiService.requestReferenced(Utils.decryptString("unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGftO3laHXSH3j38rTKlvvUER6FNu5c09EzURKmcPnllHL5JUUydlpT0vhr/J3z3Cn4SWvGTA2ixIr7ddRtMRetGKrW/yLEk9bXP5SsIwNpdb7isOETOrB1tArc7d8JvTwZo7SpGorWuEqY0hbgvnXUM66iccskylCbxrzCyYMRdU=", "TKyz2AU66~s7a/K-"), referencedRequest);
        }
        return Observable.error(new IllegalArgumentException("no messages supplied"));
    }

    /**
     * Adapts resolveTile into an ObservableSource so getTile can defer it.
     */
    private ObservableSource tileSource(final String url) {
        return s -> resolveTile(url, s);
    }

    /**
     * Cache-first lookup: a tile stored under the exact URL is emitted without any network call.
     * Only fetched tiles that pass the acceptance check below are cached, so rejected URLs are
     * fetched again next time.
     */
    private void resolveTile(final String url, Observer s) {
        SharedPreferenceManager prefManager = SharedPreferenceManager.getInstance(context);
        TileModel cachedTile = prefManager.getTile(gson, url);
        if (cachedTile != null) {
            s.onNext(cachedTile);
            s.onComplete();
            return;
        }

        // Only the last path segment of the URL is forwarded, appended to a fixed base. For
        // example, ".../t/abc123" sends "abc123", and any query string is dropped.
        Uri uri = Uri.parse(url);
        TileApi _tileApi = retrofit.create(TileApi.class);
        String token = Utils.decryptString("unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGy0HuXS7l43NUZEzkXUKZogvH5zvuHCNnuIrxNUJG6co4jAlaXEpVDXmgG28MCoZ7QgCCd2EYgLe/sIXdYE/H66K8dcAATG745VDMZRhIApXB3vmf6wBXsUxaUo1GwBYGx49pm+hwBlZFlhdSqUPQmINSfOPIeJhpVt5hgREjdV8=", "TKyz2AU66~s7a/K-");
        try {
            Observable<TileModel> tileModelObservable = _tileApi.getTile("https://links.example/" + uri.getLastPathSegment(), token);
            // blockingSingle waits for exactly one item on the current thread. An error or an
            // empty response is rethrown and reaches the catch below, which forwards it to
            // onError.
            TileModel tileModel = tileModelObservable.blockingSingle();
            // A tile is accepted when it has a source and either has an image or its source is
            // "ub_website". A tile with a null source is rejected even if it has an image.
            if (tileModel.getSource() != null && (tileModel.getImage() != null || tileModel.getSource().equals("ub_website"))) {
                prefManager.saveTile(gson, url, tileModel);
                s.onNext(tileModel);
                s.onComplete();
            } else {
                s.onError(new Exception("Not a tile url"));
            }
        } catch (Throwable e) {
            s.onError(e);
        }
    }

    /**
     * Adapts requestTileData into an ObservableSource so getTiles can defer it.
     */
    private ObservableSource tileRequestSource(final ArrayList<MessageModel> messages) {
        return s -> requestTileData(messages, s);
    }

    /**
     * Runs the checks in order: non-empty list, privacy accepted, main text present and at most
     * 170 characters, English, and on-device filter. It then builds the context array, gathers
     * country and app info, and makes one blocking request. Each failed check calls onError and
     * returns, so at most one terminal event is sent.
     */
    private void requestTileData(final ArrayList<MessageModel> messages, final Observer s) {

        // messages.get(0) below requires at least one element.
        if (messages.size() == 0) {
            s.onError(new IllegalArgumentException("no messages supplied"));
            return;
        }

        // Check for privacy Policy before requesting server
        if (!isPrivacyPolicyAccepted()) {
            Logger.logInfo("TileRepositoryBase", "Chat Info: User has not yet accepted the Data Privacy Policy so not requesting server");
            logApiRequest("API Request: User has not yet accepted the Data Privacy Policy so we stop here");
            s.onError(new IllegalArgumentException("API Request: User has not yet accepted the Data Privacy Policy so we stop here"));
            return;
        }

        // The first element is the main message; later elements are treated as older context whose
        // cached NER output may be sent along.
        MessageModel mainMessage = messages.get(0);
        SharedPreferenceManager spManager = SharedPreferenceManager.getInstance(context);
        ApiService apiService = retrofit.create(ApiService.class);

        JsonArray messageArray = new JsonArray();
        String messageId = mainMessage.getId();

        String text = mainMessage.getText();
        // Blank text is rejected in the else branch. Length is checked on the untrimmed text: 170
        // characters pass and 171 fail.
        if (text != null && !text.trim().isEmpty()) {
            if (text.length() > 170) {
                s.onError(new IllegalArgumentException("text exceeded 170 characters"));
                return;
            }

            // check if the text is english using the language detector
            LanguageDetector languageDetector = AppServices.getInstance().getSmsSender();
            if (languageDetector != null) {
                boolean isEnglish = false;
                // only texts longer than 3 characters are passed to the detector
                String text_without_non_english = text.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]","");
                // Only stripped text longer than 3 characters is checked. Shorter text leaves
                // isEnglish false and is rejected: "Hi!" has 3 characters and fails with "NLP only
                // supports English".
                if (text_without_non_english.length() > 3) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(text_without_non_english);
                    try {
                        isEnglish = languageDetector.isEnglish(list);
                    }
                    catch (Exception e){
                        // A detector failure is treated the same as a non-English result.
                        isEnglish = false;
                    }
                }
                if (!isEnglish) {
                    // Removes the preference entry stored under the main message's id before
                    // reporting the error; the filter rejection below does the same.
                    SharedPreferenceManager.getInstance(context).removeKey(messages.get(0).getId());
                    s.onError(new IllegalArgumentException("NLP only supports English"));
                    return;
                }
            }

            // check if the text can be processed with on device model (and thereby need server)
            MessagesFilterer messagesFilterer = AppServices.getInstance().getApiClient();
            // A null filterer skips this check. Otherwise the text goes to the server only when
            // shouldSend returns true.
            if (messagesFilterer != null && !messagesFilterer.shouldSend(mainMessage.getText())) {
                spManager.removeKey(mainMessage.getId());
                s.onError(new IllegalArgumentException("No intent detected using on device model"));
                return;
            }
        } else {
            s.onError(new IllegalArgumentException("Message is empty"));
            return;
        }


        // Builds the context array. Index 0 is sent as a raw object with its content, the type
        // "latest" and a timestamp. Later messages add only their cached NER output; messages
        // without it are skipped silently.
        for (int i=0; i < messages.size(); i++) {
            MessageModel message = messages.get(i);

            // stop at messages that are more than 7 days apart
            long diff = mainMessage.getDate() - message.getDate();
            // Message 1 is compared with the main message, but messages 2 and later are compared
            // with message 1's date. Example: main on day 10, message 1 on day 5, message 2 on day
            // -1. Message 2 is 6 days older than message 1, so it is kept even though it is 11
            // days older than the main message. The first message outside the window ends the
            // loop, so nothing after it is considered.
            if ((i == 1 && diff > DateUtils.WEEK_IN_MILLIS) || (i > 1 && messages.get(1).getDate() - message.getDate() > DateUtils.WEEK_IN_MILLIS)) {
                break;
            }

            // Looked up for every index, but the result for index 0 is not used because the main
            // message is always sent as raw text.
            DataListBeanBase cachedDataList = SharedPreferenceManager.getInstance(context).getDataList(gson, messages.get(i).getId());

            if (i == 0){
                JsonObject messageObj = new JsonObject();
                messageObj.addProperty("content", messages.get(i).getText());
                messageObj.addProperty("type", "latest");
                messageObj.addProperty("timestamp", messages.get(i).getDate());
                messageArray.add(messageObj);
            } else if (cachedDataList != null && cachedDataList.getNerOutput() != null) {
                messageArray.add(cachedDataList.getNerOutput());
            }
        }

        // Country comes from the SIM ISO code, uppercased, for example "us" becomes "US". Only a
        // SecurityException switches to the system locale's country; if that also fails, the value
        // stays "".
        String country = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
            if (country != null) {
                country = country.toUpperCase();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            try {
                Locale systemLocale = context.getResources().getConfiguration().locale;
                country = systemLocale.getCountry();
            } catch (Exception localEx) {
                localEx.printStackTrace();
            }
        }

        // Sends an analytics event naming the privacy-acceptance state; the accepted branch also
        // writes a local log line.
        if (isPrivacyPolicyAccepted() == false) {
            Utils.sendAnalyticsAsync(context, "API Request: User has not yet accepted the Data Privacy Policy still proceeded", new JSONObject());
        } else {
            Utils.sendAnalyticsAsync(context, "API Request: User accepted the Data Privacy Policy so we can proceed with request to api.tiles.example", new JSONObject());
            Logger.logInfo("TileRepositoryBase", "INFO: API Request: User accepted the Data Privacy Policy so we can proceed with request to api.tiles.example");
        }

        // The version string has the form "versionName (versionCode)", for example "2.1 (45)". It
        // stays empty if the package lookup fails.
        String appName = context.getPackageName();
        String appVersion = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(appName, 0);
            appVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }

        // The request bundles the constructor's location, the country, the message array, device
        // info from ColorUtils.getDeviceInfo, the package name and the version string.
        TileRequest tileRequest = new TileRequest(location, country, messageArray, ColorUtils.getDeviceInfo(context), appName, appVersion);

        long milliseconds = System.currentTimeMillis();

        // The first request logs only its timestamp; later ones also log the gap in milliseconds
        // since the previous request from this instance.
        if (lastRequestTime == 0) {
            Logger.logInfo("TileRepositoryBase", "API: Requested: Time: " + milliseconds);
        } else {
            Logger.logInfo("TileRepositoryBase", "API: Requested: Time: " + milliseconds + " Diff: " + (milliseconds - lastRequestTime));
        }

        lastRequestTime = milliseconds;

        String token = Utils.decryptString("unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGftO3laHXSH3j38rTKlvvUER6FNu5c09EzURKmcPnllHL5JUUydlpT0vhr/J3z3Cn4SWvGTA2ixIr7ddRtMRetGKrW/yLEk9bXP5SsIwNpdb7isOETOrB1tArc7d8JvTwZo7SpGorWuEqY0hbgvnXUM66iccskylCbxrzCyYMRdU=", "TKyz2AU66~s7a/K-");
        // The main message is marked as analyzed before the request is sent, so the timestamp is
        // set even if the request then fails.
        mainMessage.setLastAnalyzed(System.currentTimeMillis());

        JsonObject jsonMessage = new JsonObject();
        jsonMessage.addProperty("message", mainMessage.getText());
        jsonMessage.addProperty("date", messages.get(0).getDate());
        jsonMessage.addProperty("id", messageId);
        // The subclass receives the main message's text, date and id before the network call,
        // whatever its outcome.
        saveRawResponse(jsonMessage.toString());

        try {
            Observable<DataListBean> tileModelObservable = apiService.requestTiles(token, tileRequest);
            // Blocks for the single server response, then passes it through attachNerOutput, whose
            // result is emitted. Any Throwable, including one thrown by attachNerOutput, becomes
            // onError.
            s.onNext(attachNerOutput(tileModelObservable.blockingSingle(), messageId, messages));
            s.onComplete();
        } catch (Throwable e) {
            s.onError(e);
        }

    }

    /**
     * Adapts fetchImageUrl into an ObservableSource so getImageUrl can defer it.
     */
    private ObservableSource imageUrlSource(final String link) {
        return s -> fetchImageUrl(link, s);
    }

    /**
     * Wraps the link in a temporary TileModel only because fetchMetaData reads its link from a
     * model.
     */
    private void fetchImageUrl(final String link, Observer s) {
        TileModel tileModel = new TileModel();
        tileModel.setLink(link);
        try {
            MetaData metaData = fetchMetaData(tileModel);
            // A null or empty image URL is reported as a plain Throwable instead of completing
            // with no value.
            if (metaData.getImageUrl() == null || metaData.getImageUrl().isEmpty()) {
                s.onError(new Throwable("image is not obtained"));
            } else {
                s.onNext(metaData.getImageUrl());
                s.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            s.onError(e);
        }
    }

    /**
     * Phone and email tiles send only their link, encoded, to a fixed path on the link host. All
     * other tiles encode the whole tile as JSON and add it as the "u_q" query parameter on the
     * tile's own link. All three branches use the same key string.
     */
    private Uri buildShareUri(TileModel tile) {
        String data = gson.toJson(tile);
        Uri shareUri;

        if (tile.getSource().equals("ub_phone")) {
            String encryptString = Utils.encryptString(tile.getLink(), "dWxsaS5iZ3IucG4=");
            shareUri = Uri.parse("https://links.example/phone").buildUpon().appendQueryParameter("u_q", encryptString).build();
        } else if (tile.getSource().equals("ub_email")) {
            String encryptString = Utils.encryptString(tile.getLink(), "dWxsaS5iZ3IucG4=");
            shareUri = Uri.parse("https://links.example/email").buildUpon().appendQueryParameter("u_q", encryptString).build();
        } else {
            String encryptString = Utils.encryptString(data, "dWxsaS5iZ3IucG4=");
            shareUri = Uri.parse(tile.getLink()).buildUpon().appendQueryParameter("u_q", encryptString).build();
        }

        return shareUri;
    }

    /**
     * Sends analytics for a group of tiles shown together. Group-level events are sent first, then
     * one event per tile; the "first shown" variants fire only while the data list is still marked
     * unshown, and this call then marks it shown.
     */
    public void logTileGroupShown(List<TileModel> models, DataListBean dataList) {
        if (models.size() == 0) {
            return;
        }
        // The same empty JSON object is sent as the payload for every event in this method.
        JSONObject json = new JSONObject();

        // Both counters start at the tile count and go down per source. Example with sources
        // calendar, ub_phone and a source not in the switch: calendar lowers only
        // intentionalMagicsCount (3,2); ub_phone lowers both (2,1); the other source changes
        // neither. The result is magicsCount 2 and intentionalMagicsCount 1, so every group event
        // fires.
        int magicsCount = models.size();
        int intentionalMagicsCount = models.size();

        for (int i=0; i<models.size(); i++) {
            TileModel tile = models.get(i);
            if (tile.getSource() != null) {

                switch (tile.getSource()) {
                    case "add_contact":
                    case "stop":
                    case "ub_website":
                    case "copy_code":
                    case "ub_email":
                    case "ub_phone":
                        magicsCount--;
                        intentionalMagicsCount--;
                        break;
                    case "share_contact":
                    case "calendar":
                        intentionalMagicsCount--;
                        break;
                    default:

                    break;
                }

            } else {
                magicsCount--;
                intentionalMagicsCount--;
            }
        }

        // The group "first shown" events depend on isShown, which this method sets only at its
        // end. A second call with the same DataListBean therefore sends only the plain "shown"
        // events.
        if (dataList.isShown() == false) {
            Utils.sendAnalyticsAsync(context, "MC Group first shown", json);
            if (magicsCount > 0) {
                Utils.sendAnalyticsAsync(context, "MCint Group first shown", json);
            }
            if (intentionalMagicsCount > 0) {
                Utils.sendAnalyticsAsync(context, "MCprov Group first shown", json);
            }
        }

        Utils.sendAnalyticsAsync(context, "MC Group shown", json);
        if (magicsCount > 0) {
            Utils.sendAnalyticsAsync(context, "MCint Group shown", json);
        }
        if (intentionalMagicsCount > 0) {
            Utils.sendAnalyticsAsync(context, "MCprov Group shown", json);
        }

        // Per-tile events skip tiles without a source. Tutorial tiles get a "Tut-" prefix: a
        // tutorial calendar tile sends "Tut-MC shown - calendar" and, on first display, "Tut-MC
        // first shown - calendar". "Any MC shown" is sent once per tile, not once per group.
        for (int i=0; i<models.size(); i++) {
            TileModel tileModel = models.get(i);
            if (tileModel.getSource() == null) {
                continue;
            }
            String prefix = "";
            if (tileModel.isTutorial()) {
                prefix = "Tut-";
            }
            String shownType = prefix + "MC shown" + " - " + tileModel.getSource();
            String firstShownType =  prefix + "MC first shown" + " - " + tileModel.getSource();
            Utils.sendAnalyticsAsync(context, shownType, json);
            Utils.sendAnalyticsAsync(context, "Any MC shown", json);
            if (!dataList.isShown()) {
                Utils.sendAnalyticsAsync(context, "Any MC first shown", json);
                Utils.sendAnalyticsAsync(context, firstShownType, json);
            }
        }

        // Marks the list shown and not offline, so the first-shown events above are not sent again
        // for this object.
        if (!dataList.isShown()) {
            dataList.setShown(true);
            dataList.setOffline(false);
        }
    }

    /**
     * Sends the message as an analytics event with an empty payload and writes it to the info log.
     */
    public void logApiRequest(String message) {
        Utils.sendAnalyticsAsync(context, message, new JSONObject());
        Logger.logInfo("TileRepositoryBase", "INFO" + message);
    }

    /**
     * Returns the first contact detail found for the given number, or null if there is none.
     */
    public String getFirstContactDetail(String number) {
        // getContactDetails is not declared in this class, so it comes from the base class. A null
        // or empty array, or a blank first entry, gives null.
        String[] contactDetails = getContactDetails(context, number);
        if (contactDetails != null && contactDetails.length > 0) {
            if (contactDetails[0] != null && !contactDetails[0].trim().isEmpty()) {
                return contactDetails[0];
            }
        }
        return null;
    }

    /**
     * Builds a website preview in two stages. First, a logo URL derived from the link's host is
     * set at once, cached and announced. Then an offscreen ScrapingWebView loads the page, and its
     * callback picks the final image, title and description, caches them and announces them again.
     * Nothing happens when context is null.
     */
    public void attachWebsitePreview(final TileModel tile, final MessageModel message) {

        if (context != null) {

            final ScrapingWebView mWebView = new ScrapingWebView(context);
            // Only an Activity context can host the view. With any other context the view is not
            // attached to a layout but still loads the preview.
            if (context instanceof Activity) {
                Activity hostActivity = (Activity) context;
                ViewGroup contentView = (ViewGroup) hostActivity.findViewById(R.id.content);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);

                // The top margin is the screen height plus 500 px, for example 1920 + 500 = 2420,
                // which places the view below the visible area; alpha 0 also makes it invisible.
                int topMargin = (int) DisplayUtils.getScreenHeight(context);
                topMargin = topMargin + 500;
                layoutParams.topMargin = topMargin;

                mWebView.setLayoutParams(layoutParams);
                mWebView.setAlpha(0f);
                contentView.addView(mWebView);
            }

            // Keeps a reference to the view until onPreviewFetched or onPageLoaded removes it.
            activeViews.add(mWebView);

            try {
                // Provisional image: a logo-service URL built from the host and flagged as an
                // icon. It is cached and announced before the page loads, so the tile has an image
                // right away. Any failure is printed, and the page preview still loads.
                String host = Utils.getHost(tile.getLink());
                if (host != null && !host.isEmpty()) {
                    tile.setImage("https://logo.clearbit.com/" + host);
                    tile.setNoImageForWebsite(false);
                    tile.setImageIsIcon(true);
                    updateCachedTile(message, tile);
                    Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.WEBSITE_UPDATED));
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // load preview
            mWebView.loadPreview(tile.getLink(), new ScrapingWebView.PreviewListener() {
                @Override
                public void onPreviewFetched(final String title, final String description, final String imageUrl) {
                    // The logo URL is kept only if Utils.isImageUrl accepts it; otherwise it is
                    // null and cannot be used below.
                    String clearBitUrl = null;

                    try {
                        String host = Utils.getHost(tile.getLink());
                        if (host != null && !host.isEmpty()) {
                            clearBitUrl = "https://logo.clearbit.com/" + host;
                            if (!Utils.isImageUrl(clearBitUrl)) {
                                clearBitUrl = null;
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // Image choice: the page's image, made absolute, is used if it passes
                    // isImageUrl or if there is no logo URL; otherwise the logo is used. With no
                    // page image, the logo is used, and the no-image flag is set only when the
                    // logo is also null.
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        String absoluteImageUrl = resolveAbsoluteUrl(tile.getLink(), imageUrl);
                        if (Utils.isImageUrl(absoluteImageUrl) || clearBitUrl == null) {
                            tile.setImage(absoluteImageUrl);
                        } else {
                            tile.setImage(clearBitUrl);
                        }
                        tile.setImageIsIcon(false);
                        tile.setNoImageForWebsite(false);
                    } else {
                        tile.setImage(clearBitUrl);
                        if (clearBitUrl == null) {
                            tile.setNoImageForWebsite(true);
                        } else {
                            tile.setNoImageForWebsite(false);
                        }
                    }

                    // Shared-location links are recognised only by this exact maps URL prefix.
                    boolean isMapsLink = tile.getLink() != null && tile.getLink().startsWith("https://maps.google.com/maps?f=q&q=(");

                    if (title != null && !title.isEmpty()) {
                        if (isMapsLink) {
                            tile.setTitle("Shared location");
                            tile.setDescription(title);

                            String searchString = getStringResource(R.string.sent_location) + "\n";
                            int start = message.getText().indexOf(searchString) + searchString.length();
                            int end = message.getText().indexOf("https://maps.google.com/maps?f=q&q=(");
                            if (message.getText() != null && start < end && start < message.getText().length() && end < message.getText().length()) {
                                String substring = message.getText().substring(start, end);
                                if (substring != null && !substring.isEmpty()) {
                                    tile.setDescription(substring);
                                }
                            }

                        } else {
                            tile.setTitle(title);
                        }
                    }

                    if (description != null && !description.isEmpty()) {
                        // A description containing this script fragment is ignored.
                        // Shared-location tiles never take the page description, so they keep the
                        // one set above.
                        int descriptionIndex = description.indexOf("Ja){Ja++;var c=a;b=b||{};");
                        if (descriptionIndex == -1 && !isMapsLink) {
                            tile.setDescription(description);
                        }
                    }

                    // The event is posted before updateCachedTile persists the tile. Removing the
                    // view from activeViews here does not detach it from its layout; onPageLoaded
                    // does that.
                    Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.WEBSITE_UPDATED));
                    updateCachedTile(message, tile);
                    activeViews.remove(mWebView);
                }

                @Override
                public void onPageLoaded() {
                    // Detaches the view from its layout once the page has loaded and drops it from
                    // the list. A view that was never attached has no parent and stays in the list
                    // until the preview callback removes it.
                    if (mWebView != null && mWebView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                        activeViews.remove(mWebView);
                    }
                }
            });

        }

    }

    /**
     * Scrapes one page into a MetaData object. Steps: read any redirect target, fetch the
     * document, follow a meta refresh or handle a maps short link, then read title, description,
     * media type, image, favicon, og:url and og:site_name in that order. Network failures on the
     * main fetches propagate as IOException.
     */
    private MetaData fetchMetaData(TileModel model) throws IOException {

        MetaData metaData = new MetaData(model);
        String link = model.getLink();
        link = Utils.normalizeHttpsUrl(link);

        boolean isGoogle = false;
        String targetUrl = "";

        // Redirects are not followed on this first request, so its Location header, if any, shows
        // where a short link points.
        Connection.Response firstResponse = ConnectionExecutor.execute(Jsoup.connect(link), false);
        if (firstResponse.hasHeader("location")) {
            String newLink = firstResponse.header("location");
            if (!Utils.isNullOrBlank(newLink)) {
                link = newLink;
            }
            // Only a redirect to a google.com host with an "&ftid=" parameter takes the maps path.
            // The full URL is kept as targetUrl, and the fetched link has ftid and shorturl
            // removed: "...?q=x&ftid=0x1:0x2&shorturl=1" becomes "...?q=x".
            if (Utils.HostExtractor.extractHost(link).contains("google.com")) {
                if (link.contains("&ftid=")) {
                    targetUrl = link;
                    isGoogle = true;
                    link = link.replaceAll("&ftid=[^&]+", "");
                    link = link.replaceAll("&shorturl=\\d+", "");
                }
            }
        }

        // Fetched with a desktop browser user agent and a 20-second timeout. ignoreHttpErrors lets
        // error pages be parsed instead of throwing.
        Document doc = Jsoup.connect(link)
                .userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.48 Safari/537.36")
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .header("Accept-Language", "en-US,en;q=0.8")
                .timeout(20000)
                .ignoreHttpErrors(true)
                .get();

        String imageUrl = "";
        String extension = "";

        //Handle <meta http-equiv=refresh content="0;url=... Link
        Elements metaRefresh = doc.select("meta[http-equiv=refresh]");
        if (metaRefresh.size()>0) {
            try {
                String refreshTag = metaRefresh.first().attr("content");
                int redirectIndex = refreshTag.indexOf("url=");
                String redirectUrl =  refreshTag.substring(redirectIndex+4);
                doc = Jsoup.connect(redirectUrl)
                        .userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.48 Safari/537.36")
                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                        .header("Accept-Language", "en-US,en;q=0.8")
                        .timeout(20000)
                        .ignoreHttpErrors(true)
                        .get();
            }
            catch (Exception e){
                // keep the original document
            }


        } else if (isGoogle) {

            boolean isPreferencesPage = false;

            // A consent interstitial is recognised by its location, with the scheme removed,
            // starting with the consent host.
            String currentPage = doc.location().replaceAll("^https?://", "");
            if (currentPage.startsWith("consent.google.com")) {
                isPreferencesPage = true;
            }

            Element page = doc;
            if (isPreferencesPage) {
                Elements formElements = doc.select("form");

                Connection httpRequest = null;
                // Submits the first form whose method is POST, carrying every input that has a
                // non-blank name. If no such form exists, page stays the original document.
                for (Element formElement : formElements) {
                    if (formElement.hasAttr("method") && formElement.attr("method").equalsIgnoreCase("POST")) {
                        String action = formElement.attr("action");
                        httpRequest = Jsoup.connect(action);
                        Elements inputElements = formElement.select("input");
                        for (Node inputElement : inputElements) {
                            if (!Utils.isNullOrBlank(inputElement.attr("name"))) {
                                httpRequest.data(inputElement.attr("name"), inputElement.attr("value"));
                            }
                        }
                        break;
                    }
                }
                if (httpRequest != null) {
                    page = httpRequest
                            .userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.48 Safari/537.36")
                            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                            .header("Accept-Language", "en-US,en;q=0.8")
                            .timeout(20000)
                            .ignoreHttpErrors(true)
                            .post();

                }
            }

            Elements metaImage = page.select("meta[property=og:image]");

            if (metaImage.size() > 0) {
                String mImage = metaImage.attr("content");
                if (!mImage.isEmpty()) {
                    if (mImage.contains("maps.google.com")) {
                        metaData.setIsImageRectangle(true);
                    }
                    // This image is made absolute against the cleaned link, not the final page
                    // URL. Because imageUrl is now non-empty, the og:image step further down is
                    // skipped.
                    imageUrl = resolveAbsoluteUrl(link, mImage);
                    extension = Utils.getFileExtension(mImage);
                    metaData.setImageUrl(imageUrl);
                }
            }

            doc = Jsoup.connect(targetUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.48 Safari/537.36")
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                    .header("Accept-Language", "en-US,en;q=0.8")
                    .timeout(20000)
                    .ignoreHttpErrors(true)
                    .get();

        }

        // The final location after any redirects Jsoup followed; og:url may still override it near
        // the end.
        String url = doc.location();

        metaData.setUrl(url);

        Elements metaTitle;

        String type, title, description;

        String domain;

        // Any URL containing ".google.com/maps" gets the fixed domain "maps.google.com", which
        // turns on the title split below.
        if (url.contains(".google.com/maps")) {
            domain = "maps.google.com";
        } else {
            domain = Utils.HostExtractor.extractHost(url);
        }
        metaData.setDomain(domain);

        metaTitle = doc.select("meta[property=og:title]");

        // With no og:title, the page's title element is used. For maps pages, "Name · Address" is
        // split at the middle dot: "Cafe Rosa · 12 Main St" gives the title "Cafe Rosa" and the
        // description "12 Main St".
        title = metaTitle.attr("content");
        // fallback if og:title is missing
        if (Utils.isNullOrBlank(title)) {
            title = doc.title();
            description = "";
        } else if (domain.equals("maps.google.com")) {
            String[] split = title.split(" \u00b7 ");
            if (split.length > 1) {
                title = split[0];
                description = split[1];
            } else {
                description = "";
            }
        } else {
            description = "";
        }

        title = title.trim();
        metaData.setTitle(title);

        // Description fallbacks are tried in order: meta name=description, name=Description, then
        // og:description. Each is used only if everything before it was empty.
        if (description.isEmpty()) {
            description = doc.select("meta[name=description]").attr("content");
        }

        if (description.isEmpty()) {
            description = doc.select("meta[name=Description]").attr("content");
        }

        if (description.isEmpty()) {
            description = doc.select("meta[property=og:description]").attr("content");
        }

        if (description.isEmpty()) {
            description = "";
        }

        description = description.trim();
        metaData.setDescription(description);

        // The media type comes from meta name=medium, where "image" is renamed "photo"; otherwise
        // it comes from og:type.
        Elements metaType = doc.select("meta[name=medium]");
        if (metaType.size() > 0) {
            type = metaType.attr("content");
            if (type.equals("image")) {
                type = "photo";
            }
        } else {
            type = doc.select("meta[property=og:type]").attr("content");
        }

        metaData.setMediatype(type);

        Elements metaImages = doc.select("meta[property=og:image]");
        // og:image is read only if the maps branch has not already set an image, and it is
        // resolved against the final page URL.
        if (imageUrl.isEmpty() && metaImages.size() > 0) {
            String mImage = metaImages.attr("content");
            if (!mImage.isEmpty()) {
                if (mImage.contains("maps.google.com")) {
                    metaData.setIsImageRectangle(true);
                }
                imageUrl = resolveAbsoluteUrl(url, mImage);
                extension = Utils.getFileExtension(mImage);
                metaData.setImageUrl(imageUrl);
            }
        }

        // find if image url is empty and there is an img with class of "main-bg-image"
        if (imageUrl.isEmpty()) {
            Elements bgImages = doc.select("img[class=main-bg-image]");
            if (bgImages.size() > 0) {
                String mImage = bgImages.attr("src");
                if (!mImage.isEmpty()) {
                    imageUrl = resolveAbsoluteUrl(url, mImage);
                    extension = Utils.getFileExtension(mImage);
                    metaData.setImageUrl(imageUrl);
                }
            }
        }

        // find if image is empty and there are image tags, choose the tag with the highest
        // resolution
        float aspectRatio = 1;
        if (imageUrl.isEmpty()) {
            // Scans at most the first 5 img tags and fetches remote sizes for at most 2 of them.
            // GIF and SVG files and images smaller than 260x170 are skipped. An image replaces the
            // current choice only if no image is set yet or it is larger in both width and height.
            // Example: 300x200 then 400x180 keeps 300x200, because 180 < 200.
            Elements allImages = doc.select("img");
            if (allImages.size() > 0) {
                int imgIndex = 0;
                int imgSizeQueries = 0;
                int maxWidth = 0, maxHeight = 0;
                String chosenUrl = "";
                String chosenExtension = "";

                // iterate elements to find the largest image
                for (Node img : allImages) {
                    imgIndex++;
                    // check only the first 5 images on the page
                    if (imgIndex > 5) {
                        break;
                    }

                    String mImage = img.attr("src");

                    String widthString = "0";
                    if (img.hasAttr("width")) {
                        widthString = img.attr("width");
                    }
                    String heightString = "0";
                    if (img.hasAttr("height")) {
                        heightString = img.attr("height");
                    }

                    imageUrl = resolveAbsoluteUrl(url, mImage);
                    extension = Utils.getFileExtension(mImage);

                    int width = 0;
                    int height = 0;

                    try {
                        // A non-numeric size such as width="100%" stops parsing, leaving any
                        // dimension not yet parsed at 0, which can trigger a remote size query.
                        width = Integer.parseInt(widthString);
                        height = Integer.parseInt(heightString);
                    } catch (Exception e) {
                        // do nothing
                    }

                    if ((width == 0 || height == 0) && imgSizeQueries < 2) {
                        // query the image size from the url
                        imgSizeQueries++;
                        Utils.ImageSize imageSize = Utils.getRemoteImageSize(imageUrl);
                        width = imageSize.getWidth();
                        height = imageSize.getHeight2();
                    }

                    // parse the images to find the highest resolution,
                    // and set the image source to the largest found image
                    if (!(extension.equals("gif") || extension.equals("svg"))) { // check not svg or gif
                        if (width >= 260 && height >= 170) { // check not tiny image
                            if (metaData.getImageUrl().isEmpty() || (width > maxWidth && height > maxHeight)) {
                                maxWidth = width;
                                maxHeight = height;

                                // Height divided by width, for example 600x150 gives 0.25. The
                                // float multiplier avoids integer division.
                                aspectRatio = height / (width * 1f);

                                chosenUrl = imageUrl;
                                chosenExtension = extension;
                                metaData.setImageUrl(imageUrl);
                                metaData.setImageSize(width, height);
                            }
                        }
                    }

                }
                if (!chosenUrl.isEmpty()) {
                    imageUrl = chosenUrl;
                    extension = chosenExtension;
                }
            }
        }

        if (!imageUrl.isEmpty()) {
            // The regex keeps the text after the last slash: ".../img/site-logo.jpg" gives
            // "site-logo.jpg". The image is called a logo if it is a PNG with a ratio below 1/3, a
            // PNG whose filename contains "icon", or any file whose filename contains "logo".
            String filename = imageUrl.replaceAll("^.+/([^/]+)$", "$1");
            metaData.setIsImageLogo((aspectRatio < 1f / 3 && extension.equals("png"))
                    || filename.contains("icon") && extension.equals("png")
                    || filename.contains("logo"));
        }

        // Favicon sources in priority order: apple-touch-icon, icon, "shortcut icon", then
        // image_src. The first non-empty href is resolved against the page URL.
        String touchIcon = doc.select("link[rel=apple-touch-icon]").attr("href");
        if (!touchIcon.isEmpty()) {
            String absoluteTouchIcon = resolveAbsoluteUrl(url, touchIcon);
            metaData.setFaviconUrl(absoluteTouchIcon);
        } else {

            String icon = doc.select("link[rel=icon]").attr("href");
            if (!icon.isEmpty()) {
                String absoluteIcon = resolveAbsoluteUrl(url, icon);
                metaData.setFaviconUrl(absoluteIcon);
            } else {
                String shortcutIcon = doc.select("link[rel=\"shortcut icon\"]").attr("href");
                if (!shortcutIcon.isEmpty()) {
                    String absoluteShortcutIcon = resolveAbsoluteUrl(url, shortcutIcon);
                    metaData.setFaviconUrl(absoluteShortcutIcon);
                } else {
                    String imageSrc = doc.select("link[rel=image_src]").attr("href");
                    if (!imageSrc.isEmpty()) {
                        String absoluteImageSrcIcon = resolveAbsoluteUrl(url, imageSrc);
                        metaData.setFaviconUrl(absoluteImageSrcIcon);
                    }
                }
            }

        }

        // Later og:url and og:site_name tags overwrite earlier ones; og:url also replaces the URL
        // set from the document location.
        Elements metaTags = doc.getElementsByTag("meta");

        for (Node tag : metaTags) {
            if (tag.hasAttr("property")) {
                String property = tag.attr("property").toString().trim();
                if (property.equals("og:url")) {
                    metaData.setUrl(tag.attr("content").toString());
                }
                if (property.equals("og:site_name")) {
                    metaData.setSitename(tag.attr("content").toString());
                }
            }
        }

        return metaData;
    }

    private String resolveAbsoluteUrl(String urlFrom, String urlTo) {
        urlTo = Utils.fixUrl(urlTo);
        if (Utils.isValidUrl(urlTo)) {
            return urlTo;
        }
        URI uri = null;
        try {
            uri = new URI(urlFrom);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return "";
        }
        return uri.resolve(urlTo).toString();
    }

    /**
     * Loads the cached data list for this one message, copies the preview fields onto the first
     * "ub_website" tile with the same link, and saves the list as not offline. If no tile matches,
     * nothing is saved.
     */
    private void updateCachedTile(final MessageModel message, TileModel tile) {
        ArrayList<MessageModel> messages = new ArrayList<>();
        messages.add(message);
        DataListBean dataList = fetchDataList(messages);
        if (dataList == null || dataList.getResults() == null) {
            return;
        }

        for (Object base : dataList.getResults()) {
            // The cast requires every result in the list to be a TileModel.
            TileModel source = (TileModel) base;
            if (source != null && source.getSource().equals("ub_website")) {
                if (source.getLink().equals(tile.getLink())) {

                    boolean isMapsLink = tile.getLink() != null && tile.getLink().startsWith("https://maps.google.com/maps?f=q&q=(");

                     // Shared-location tiles always get the fixed title "Shared location" and take
                     // only the description from the preview.
                     if (isMapsLink) {
                        source.setTitle("Shared location");
                        source.setDescription(tile.getDescription());
                    } else {
                        source.setTitle(tile.getTitle());
                        source.setDescription(tile.getDescription());
                    }

                    source.setImageIsIcon(tile.imageIsIcon());
                    source.setImage(tile.getImage());
                    source.setNoImageForWebsite(tile.hasNoImageForWebsite());
                    dataList.setOffline(false);
                    saveDataList(dataList);
                    break;
                }
            }
        }
    }

    /**
     * Adapts buildPreview into an ObservableSource, passing along the map created in getPreview.
     */
    private ObservableSource previewSource(final String link, HashMap linkTitle) {
        return emitter -> buildPreview(link, linkTitle, emitter);
    }

    /**
     * Fills the shared map with the scraped fields under fixed keys, then emits the map itself. A
     * scraping failure is logged and sent to onError, and the map keeps whatever was put before
     * the failure.
     */
    private void buildPreview(final String link, HashMap linkTitle, Observer emitter) {

        TileModel tileModel = new TileModel();
        tileModel.setLink(link);

        try {
            MetaData metaData = fetchMetaData(tileModel);
            linkTitle.put("title", metaData.getTitle());
            linkTitle.put("description", metaData.getDescription());
            linkTitle.put("imageUrl", metaData.getImageUrl());
            linkTitle.put("imageWidth", metaData.getImageWidth());
            linkTitle.put("imageHeight", metaData.getImageHeight());
            linkTitle.put("isImageLogo", metaData.getIsImageLogo());
            linkTitle.put("isImageRectangle", metaData.getIsImageRectangle());
            linkTitle.put("domain", metaData.getDomain());
            emitter.onNext(linkTitle);
            emitter.onComplete();
        } catch (Exception e) {
            Logger.logError("PREVIEW - TileRepositoryBase", "ERROR : " + e);
            emitter.onError(e);
        }
    }

    /**
     * Adapts shortenUrl into an ObservableSource so shortenUrlObservable can defer it.
     */
    private ObservableSource shortenUrlSource(TileModel tileModel) {
        return s -> shortenUrl(tileModel, s);
    }

    /**
     * Unlike the other sources, this one does not block: the subscriber goes straight to the API
     * Observable, which delivers the shortened URL or the error.
     */
    private void shortenUrl(TileModel tileModel, Observer s) {

        Uri shareUri = buildShareUri(tileModel);

        ShortenUrlApi _shortenUrlApi = retrofit.create(ShortenUrlApi.class);
        String token = Utils.decryptString("unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGy0HuXS7l43NUZEzkXUKZogvH5zvuHCNnuIrxNUJG6co4jAlaXEpVDXmgG28MCoZ7QgCCd2EYgLe/sIXdYE/H66K8dcAATG745VDMZRhIApXB3vmf6wBXsUxaUo1GwBYGx49pm+hwBlZFlhdSqUPQmINSfOPIeJhpVt5hgREjdV8=", "TKyz2AU66~s7a/K-");

        Observable<String> shortenedUrlObservable = _shortenUrlApi.shortenUrl("https://links.example/shortenurl", token, shareUri.toString());

        shortenedUrlObservable.subscribe(s);
    }

    private static abstract class ConnectionExecutor {
        /**
         * ignoreContentType lets non-HTML responses, such as a redirect to an image, be returned
         * instead of rejected; the caller chooses whether redirects are followed.
         */
        static Connection.Response execute(Connection httpRequest, boolean followRedirects) throws IOException {
            return httpRequest
                    .followRedirects(followRedirects)
                    .ignoreContentType(true)
                    .execute();
        }
    }

    /**
     * Resets the stored state: analytics enabled, magic cards not disabled, and version status 0.
     */
    public void resetTileState(){
        SharedPreferenceManager spManager = SharedPreferenceManager.getInstance(context);
        spManager.enableAnalytics(context);
        spManager.setMagicCardDisabled(false);
        spManager.setVersionStatus(0);
    }

}
