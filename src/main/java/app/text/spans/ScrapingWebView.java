/*
 * Loads a provider-specific page in an off-screen WebView, runs injected JavaScript against it,
 * and turns the result into a TileModel for a DataListener. It can also produce a generic link
 * preview (title, description, image) for a PreviewListener, or a price for a FlightPriceListener.
 * The constructor merges per-provider output settings from a shared queries JSON into the request
 * config, sets up the view, and exposes a JsBridge to page scripts as the global Parser. Setting a
 * listener calls dispatchQuery, which builds a tile directly, reports null, or loads a URL;
 * PageClient then injects helper scripts when the page finishes, and runScriptAsset's callback
 * parses what the scrape script returns. The JSON tables and scrape script are static, loaded once
 * per process and shared by every instance, while resultDelivered records per instance that a
 * result has been reported, so later script callbacks and preview timers return early.
 */
package app.text.spans;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.core.ErrorReporter;
import app.core.Utils;

import app.utils.Logger;

public class ScrapingWebView extends WebView {

    /**
     * Text of the scrape script, shared by all instances: taken from the downloaded Helpers
     * directory by loadQueries, or read from assets and cached on first use by runScriptAsset.
     */
    private static String scrapeScript;
    /**
     * Per-provider objects holding "url" templates, "selectors" and "output_information"; loaded
     * once by loadQueries and read by the constructor, getUrl, dispatchQuery and
     * injectHelperScripts.
     */
    private static JsonObject queriesJson;
    /**
     * Maps lowercase category keys to arrays of image URLs; pickListEntry indexes into it, and
     * injectHelperScripts also passes it to the page as a JSON literal.
     */
    private static JsonObject keywordMap;
    /**
     * Parsed once from a raw resource; it is only handed to page scripts, through
     * injectHelperScripts.
     */
    private static JsonObject cuisineImagesEat24;
    /**
     * Parsed once from a raw resource and handed to page scripts as the global websitesLogos.
     */
    private static JsonObject websiteLogos;

    private Context context;
    private String provider;
    private String clientId;
    /**
     * Set once a tile, a null result, a preview or a price has been reported; the scrape callback,
     * preview timers and linkPreview return early when it is true.
     */
    private boolean resultDelivered;
    private LocationModel location;
    /**
     * While true, every resource load re-arms the DOM-quiet timer; it is set on the first finished
     * load of a location-aware page and cleared by scheduleLocationScript.
     */
    private boolean locationReloadPending;
    /**
     * Read in onPageFinished to choose between waiting for geolocation and injecting the helper
     * scripts at once; it is cleared on first use.
     */
    private boolean awaitingLocation;
    /**
     * Copied into the scraped tile only for one of the map provider keys.
     */
    private boolean ignored;
    private DataListener dataListener;
    private FlightPriceListener flightPriceListener;
    private Gson gson;
    /**
     * The caller's request object, kept by reference and changed in place by the constructor,
     * dispatchQuery and isMandatoryDataComplete, so the caller sees these changes too.
     */
    private JsonObject config;
    private PreviewListener previewListener;
    /**
     * Present only when the global flag was on at construction; re-attached to the scraped JSON
     * under the same flag.
     */
    private JsonObject requestInfo;
    /**
     * Preview mode, set by loadPreview or by the custom provider case: resource blocking is off,
     * and onPageFinished runs the preview script instead of the helper scripts.
     */
    private boolean loadOnly;
    String pendingUrl;
    boolean loaded = false;

    @Override
    public void destroy() {
        flightPriceListener = null;
        dataListener = null;
        config = null;
        gson = null;
        provider = null;
        pendingUrl = null;
        super.destroy();
    }

    /**
     * Builds a bare view in which provider and config stay null, so getUrl returns null and
     * injectHelperScripts returns at once; loadPreview still works on such a view.
     */
    public ScrapingWebView(Context context) {
        super(context);
    }

    /**
     * Sets up one scraping request. The config must hold a string "provider", and the context must
     * supply the raw resources read by the load methods. The static tables are loaded before the
     * output_information merge because the merge reads queriesJson.
     */
    public ScrapingWebView(final Context context, LocationModel location, Gson gson, final JsonObject config, String clientId) {
        super(context);
        this.clientId = clientId;
        this.context = context;
        this.resultDelivered = false;

        this.location = location;
        // Read first because the url-stripping checks below compare against it.
        provider = config.get("provider").getAsString();

        if(Utils.hasNonEmptyValue(config, "isIgnored"))
            ignored = config.get("isIgnored").getAsBoolean();

        // Every provider except the two map keys and one other loses a request-supplied url, so
        // dispatchQuery uses the queries template instead; for those three a kept url overrides
        // the template in dispatchQuery.
        if(config.has("url") && !"google_maps".equals(provider) && !"googlemaps".equals(provider) &&
                !"amazon".equals(provider)) config.remove("url");
        // Selectors supplied with the request are dropped; injectHelperScripts passes the
        // provider's selectors from queriesJson, and this config itself goes to the page as
        // "parameters".
        if(config.has("selectors")) config.remove("selectors");

        this.config = config;
        this.provider = config.get("provider").getAsString();
        if(provider.equals("custom_provider")) {
            if(config.has("title")) config.remove("title"); // Custom providers take the title from the page
        }

        // Kept aside so runScriptAsset can re-attach it to the scraped object.
        if(Utils.isFlagEnabled() && "sephora".equals(provider) && Utils.hasNonEmptyValue(config, "requestCreationInformation")) {
            this.requestInfo = config.getAsJsonObject("requestCreationInformation");
        }

        this.gson = gson;

        // loadQueries may switch provider between the two map keys, depending on which key
        // queriesJson holds, so it must run before the lookups below that index queriesJson by
        // provider.
        loadQueries();

        loadKeywordMap();

        loadCuisineImages();

        loadWebsiteLogos();

        // When both sides have an output_information object, only non-null app_id, useWebApp and
        // displayName are copied from the provider and overwrite the request's values; otherwise
        // the provider's whole object replaces the request's. Example: request
        // {"title":"A","app_id":"x"} with provider {"app_id":"y","img":"i"} gives
        // {"title":"A","app_id":"y"}, and img is not copied.
        if (queriesJson != null && queriesJson.has(provider) && queriesJson.get(provider).isJsonObject()) {
            JsonObject countryConfig = queriesJson.getAsJsonObject(provider);
            if (this.config != null && countryConfig != null &&
                    countryConfig.has("output_information") && countryConfig.get("output_information").isJsonObject()) {
                if (this.config.has("output_information") && this.config.get("output_information").isJsonObject()) {
                    JsonObject newOutputInformation = countryConfig.getAsJsonObject("output_information");
                    JsonObject oldOutputInformation = this.config.getAsJsonObject("output_information");

                    if (newOutputInformation.has("app_id") &&
                            !newOutputInformation.get("app_id").isJsonNull())
                        oldOutputInformation.add("app_id", newOutputInformation.get("app_id"));
                    if (newOutputInformation.has("useWebApp") &&
                            !newOutputInformation.get("useWebApp").isJsonNull())
                        oldOutputInformation.add("useWebApp", newOutputInformation.get("useWebApp"));
                    if (newOutputInformation.has("displayName") &&
                            !newOutputInformation.get("displayName").isJsonNull())
                        oldOutputInformation.add("displayName", newOutputInformation.get("displayName"));

                    if("odeon".equals(provider)) {
                        oldOutputInformation.remove("img"); // Odeon drops the configured image
                    }

                    this.config.remove("output_information");
                    this.config.add("output_information", oldOutputInformation);
                } else {
                    if (this.config.has("output_information"))
                        this.config.remove("output_information");
                    // The provider's object is added by reference, so later edits to this config's
                    // output_information (dispatchQuery adds href and img) also show up in the
                    // static queriesJson entry.
                    this.config.add("output_information", countryConfig.get("output_information"));
                }
            }
        }

        // Cache, history and cookies are emptied for each new instance before any page is loaded,
        // so a previous request's stored state is not reused.
        clearCache(true);
        clearHistory();
        clearCookies();

        // PageClient drives the scraping flow: it blocks stylesheets and images for most providers
        // and injects scripts once a page finishes.
        setWebViewClient(new PageClient());

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        getSettings().setGeolocationEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // Cached responses are used even if stale; the clearCache call above has just emptied that
        // cache.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Injected scripts call back through this global, as Parser.parseWebpage and
        // Parser.linkPreview.
        addJavascriptInterface(new JsBridge(), "Parser");
        // Geolocation permission decisions are stored under the app's files directory.
        getSettings().setGeolocationDatabasePath(context.getFilesDir().getPath());
        setWebChromeClient(new WebChromeClient() {

            // Makes scheduleLocationScript run only for the first granted prompt of this view.
            boolean promptShown;

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                try {
                    // Only a page of the provider's own site is given the position
                    String host = Utils.extractHost(origin);
                    // getUrl is overridden to return the provider's URL template, so the origin is
                    // compared with the template's host, not with the page currently shown. The
                    // grant is not retained (third argument false), and when the check fails the
                    // callback is never invoked.
                    if (location != null && location.isLocationEnabled() && !host.isEmpty() && host.equals(Utils.extractHost(getUrl()))) {
                        callback.invoke(origin, true, false);
                        Logger.logDebug("JSWebView", "Geolocation: " + ScrapingWebView.this.config.get("keywords"));
                        if (!promptShown) {
                            promptShown = true;
                            scheduleLocationScript();
                        }
                    }
                }catch (Exception e) {
                    // Any exception, such as a null host, skips geolocation and injects the helper
                    // scripts directly so the scrape still runs.
                    injectHelperScripts();
                }
            }

        });

        // First- and third-party cookies are accepted for this view after clearCookies has emptied
        // the store.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // Image bytes are neither fetched nor decoded, but img elements and their src attributes
        // stay in the DOM for the scripts to read.
        getSettings().setBlockNetworkImage(true);
        getSettings().setLoadsImagesAutomatically(false);
        getSettings().setJavaScriptEnabled(true);

        // Every request reports one fixed desktop browser user agent; loadPreview sets the same
        // string.
        getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
    }

    /**
     * Removes every cookie in the app-wide CookieManager, not only this view's. The callback is
     * empty, so removal may still be running when the first page loads; exceptions are only
     * logged.
     */
    private void clearCookies() {
        try {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) { }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while the static table is null. Reading assumes available() returns the full
     * resource length and that one read fills the buffer; on IOException the table stays null and
     * a later instance tries again.
     */
    public void loadCuisineImages() {
        if(cuisineImagesEat24 == null) {
            InputStream cuisineImagesEat24RawStream = context.getResources().openRawResource(2131820550);
            try {
                byte[] buffer = new byte[cuisineImagesEat24RawStream.available()];
                cuisineImagesEat24RawStream.read(buffer);
                cuisineImagesEat24RawStream.close();
                String json = new String(buffer, "UTF-8");

                cuisineImagesEat24 = new JsonParser().parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same one-time load as loadCuisineImages; findCategoryImage and pickListEntry assume this
     * table is non-null.
     */
    public void loadKeywordMap() {
        if(keywordMap == null) {
            InputStream keywordMapJsonStream = context.getResources().openRawResource(2131820551);
            try {
                byte[] buffer = new byte[keywordMapJsonStream.available()];
                keywordMapJsonStream.read(buffer);
                keywordMapJsonStream.close();
                String json = new String(buffer, "UTF-8");
                keywordMap = new JsonParser().parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses one of eleven fixed image URLs with hashBucket(keyword, 11), so the same keyword
     * always gets the same image. Example: "ab" sums to 97+98=195, and 195 % 11 = 8, so the ninth
     * URL is returned.
     */
    private String pickHotelImage(String keyword) {
        return (new String[]{"https://s-ec.bstatic.com/xdata/images/hotel/square600/21250282.jpg?k=9446cf58c8f01fe0fdc2f55589ba7cbfff18081b9e6c746165011e3c109df87c&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/89829359.jpg?k=05faac1718f39c2072e294d674025ac7857ac1be426f838c2957693fca26edba&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/81497844.jpg?k=1d4d14fe7266006eff847c3b09d9f5efedf97fd3d552e21f47d22ca642273a55&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/78455180.jpg?k=e83ed24f432d2fa4894222cebd2200788e5de2228f5c447b0851ee23a60e9a1b&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/19842921.jpg?k=4c3702cc9adde23ac30f5302bb84b57b903f00ddc370aefd757cf5aad2782d09&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/22885779.jpg?k=6a6ff2905dbd44e21a17b59665b9a72657a57833d8651c9c674f65742aa0993b&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/60689053.jpg?k=d3cab6e4011c42d27e7bc9a38eb5d2375a42524621b5a85feeddb97c155243d9&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/27109276.jpg?k=fbfa57ef957501ba99fb171ef55d56abd57a37ff1e7fb94e8a3f513e60deeee2&o=",
                "https://t-ec.bstatic.com/xdata/images/hotel/square600/52350214.jpg?k=9e15bbde9238ed7742440f56734ff15b0c21fa10992080198758d78ee448fc0d&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square600/58246050.jpg?k=dcdf04c3b054b3acc812de669132ed8f8be6b34ce4ac0b0c48ce08bc02748147&o=",
                "https://s-ec.bstatic.com/xdata/images/hotel/square200/105495027.jpg?k=759672cfcc669c0257e4d088173b7a299fdd03391ccbd471aef9e3c1597249e7&o="})[hashBucket(keyword, 11)];
    }

    /**
     * Lookup order: the last entry of entity.location_type, then entity.type (entity.name is tried
     * before the last type), then entity.professional, then config keywords. Each key is tried
     * as-is and then in a plural form. It falls back to "other", and an exception from a missing
     * array or a non-string value also ends at "other". clientId only seeds the choice within a
     * list.
     */
    private String findCategoryImage(String clientId) { // Picks a category image for the configured entity
        try {
            if (config.has("entity")) { // First check in location_type
                JsonObject entity = config.getAsJsonObject("entity");
                if(entity != null && entity.has("location_type")) {
                    JsonArray location_types = entity.getAsJsonArray("location_type");
                    if (location_types != null && location_types.size() > 0) {
                        // Only the last location type is used, lowercased; the plural try just
                        // appends "s", so "bakery" is retried as "bakerys".
                        String key = location_types.get(location_types.size() - 1).getAsString().toLowerCase();
                        if (keywordMap.has(key)) return pickListEntry(key, clientId);
                        key += "s";
                        if (keywordMap.has(key)) return pickListEntry(key, clientId);
                    }
                }

                if(entity != null && entity.has("type")) {
                    JsonArray type = entity.getAsJsonArray("type");
                    if (type != null && type.size() > 0) {
                        for(int i = 0; i < type.size(); i++) {
                            String value = type.get(i).getAsString();
                            // A restaurant-name or franchise type makes the method return null;
                            // the listing case in dispatchQuery then breaks out and loads the page
                            // for scraping instead of building a tile.
                            if(value != null && (value.equals("restaurant_name") || value.equals("coffee_shop_franchise") || value.equals("restaurant_franchise")))
                                return null;
                        }

                        String key = type.get(type.size() - 1).getAsString().toLowerCase();
                        if(Utils.hasNonEmptyValue(entity, "name")) { // The name is checked before the type
                            String name = entity.get("name").getAsString();
                            if(name != null && keywordMap.has(name.toLowerCase()))
                                return pickListEntry(name.toLowerCase(), clientId);
                        }

                        if(keywordMap.has(key)) return pickListEntry(key, clientId);
                        key += "s";
                        if (keywordMap.has(key)) return pickListEntry(key, clientId);
                    }
                }

                if(entity != null && entity.has("professional")) {
                    // Unlike the other keys, professional is not lowercased before the lookup.
                    String key = entity.get("professional").getAsString();
                    if(key != null) {
                        if (keywordMap.has(key)) return pickListEntry(key, clientId);
                        key += "s";
                        if (keywordMap.has(key)) return pickListEntry(key, clientId);
                    }
                }
            }

            if (config.has("keywords")) { // Then check in keywords
                // When the exact key is absent, every "man" in it becomes "men" instead of adding
                // "s": "fireman" is retried as "firemen".
                String key = config.get("keywords").getAsString().toLowerCase();

                if(key != null) {
                    if (keywordMap.has(key)) return pickListEntry(key, clientId);
                    if (key.contains("man")) key = key.replace("man", "men");
                    else key += "s";
                    if (keywordMap.has(key)) return pickListEntry(key, clientId);
                }
            }

            // keywordMap must hold a non-empty "other" array, because the catch branch below
            // repeats this same lookup.
            return pickListEntry("other", clientId);
        }catch (Exception e) {
            return pickListEntry("other", clientId);
        }
    }

    /**
     * Sums the UTF-16 code units and takes the remainder by listSize, giving 0..listSize-1.
     * Example: "abc" with 4 entries gives 97+98+99=294 and 294 % 4 = 2. A null string or a size of
     * 0 or less returns 0, and so does a string long enough to overflow the int sum to a negative
     * number, because the negative remainder fails the range check.
     */
    private int hashBucket(String clientId, int listSize) {
        if(clientId != null && listSize > 0) {
            int summator = 0;
            for (int i = 0; i < clientId.length(); i++)
                summator += clientId.charAt(i);

            int hash = summator % listSize;
            if(hash >= 0 && hash < listSize)
                return hash;
        }
        return 0;
    }

    /**
     * The key must map to a JSON array of strings. For an empty array hashBucket returns 0 and
     * get(0) throws, which findCategoryImage's catch turns into the "other" lookup.
     */
    private String pickListEntry(String key, String clientId) {
        JsonArray list = keywordMap.getAsJsonArray(key);
        return list.get(hashBucket(clientId, list.size())).getAsString();
    }

    /**
     * Appends location parameters only when coordinates exist and are not both zero, so a position
     * exactly at 0,0 counts as absent. The url must already have a query string, since the added
     * text starts with "&".
     */
    private String appendLocation(String url) {
        if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            String uule = encodeUule(location.getLatitude(), location.getLongitude());
            url += "&gl=" + location.getCountry() + "&ie=utf-8&oe=utf-8&pws=0&uule=a+" + uule;
        }
        return url;
    }

    /**
     * Builds a text record holding the coordinates and current time and encodes it as Base64
     * without line breaks; the caller adds the "a+" prefix. The timestamp is milliseconds with
     * "000" appended, which makes it microseconds.
     */
    private String encodeUule(double latitude, double longitude) {
        String uule = "role:1" + " producer:12" + " provenance:6" + " timestamp:" + System.currentTimeMillis() + "000" +
                " latlng{latitude_e7:" + toE7(latitude) + " longitude_e7:" + toE7(longitude) + "}" +
                " radius:93000";
        uule = Base64.encodeToString(uule.getBytes(), Base64.NO_WRAP);
        return uule;
    }

    /**
     * Degrees times 10^7, truncated toward zero: 48.8566 gives 488566000. Any valid latitude or
     * longitude fits in an int, since 180 × 10^7 = 1.8e9 is below 2^31 − 1.
     */
    private int toE7(double d) {
        return (int)(d * (Math.pow(10.0, 7.0)));
    }

    /**
     * Builds one JavaScript program and runs it in the current page through a javascript: URL. It
     * gathers a title, a description and an image from page metadata and elements and reports them
     * with Parser.linkPreview.
     */
    private void injectPreviewScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("var title = '';\n");
        sb.append("var refreshElement = document.querySelector('meta[http-equiv=refresh]');\n");
        sb.append("var willRefresh = refreshElement != null && refreshElement.content != null && refreshElement.content != 'undefined';\n");
        sb.append("if(willRefresh) {\n");
        sb.append("var array = refreshElement.content.split(';');\n");
        sb.append("if(array.length > 0) {\n");
        sb.append("var refreshTime = parseFloat(array[0]);\n");
        sb.append("willRefresh = refreshTime <= 2}}"); // Skip parsing when the page refreshes within 2 seconds
        sb.append("if (!willRefresh){\n");
        sb.append("var titleElement = document.querySelector('[property=\"og:title\"]');\n"); // For Meta tag
        sb.append("if(titleElement != null) {\n");
        sb.append("title = titleElement.content;\n");
        sb.append("}\n");

        sb.append("if(title == '') {\n"); //Take from <title> tag
        sb.append("title = document.title;\n");
        sb.append("}");

        // Description fallback order: the lowercase name=description meta, then the capitalised
        // Description meta, then og:description.
        sb.append("var desc = '';\n");
        sb.append("var descElement = document.querySelector('meta[name=description]');\n");
        sb.append("if(descElement != null) {\n");
        sb.append("desc = descElement.content;\n");
        sb.append("}\n");

        sb.append("if(desc == '') {\n");
        sb.append("descElement = document.querySelector('meta[name=Description]');\n");
        sb.append("if(descElement != null) {\n");
        sb.append("desc = descElement.content;\n");
        sb.append("}");
        sb.append("}");

        sb.append("if(desc == '') {\n");
        sb.append("descElement = document.querySelector('meta[property=\"og:description\"]');\n");
        sb.append("if(descElement != null) {\n");
        sb.append("desc = descElement.content;\n");
        sb.append("}");
        sb.append("}\n");

        // Image fallback chain: og:image, an img with class main-bg-image, link rel=image_src, the
        // best visible img from a scan of all images, apple-touch-icon, and finally rel=icon.
        sb.append("var image = '';\n");
        sb.append("var imageElement = document.querySelector('meta[property=\"og:image\"]');\n");
        sb.append("if(imageElement != null) {\n");
        sb.append("image = imageElement.content;\n");
        sb.append("}\n");

        sb.append("if(image == '') {\n");
        sb.append("imageElement = document.querySelector('img[class=main-bg-image]');\n");
        sb.append("if(imageElement != null) {\n");
        sb.append("image = imageElement.src\n");
        sb.append("}\n");
        sb.append("}\n");

        sb.append("if(image == '') {\n");
        sb.append("imageElement = document.querySelector('link[rel=image_src]');\n");
        sb.append("if(imageElement != null) {\n");
        sb.append("image = imageElement.href\n");
        sb.append("}\n");
        sb.append("}\n");

        // The scan skips empty or undefined src values and inline GIF data, and treats the text
        // after the last dot as the extension, so svg and gif files are skipped. The first valid
        // image becomes the default, and later images replace it under the size rules below.
        sb.append("if(image == '') {\n");
        sb.append("var imageElements = document.getElementsByTagName('img');\n");
        sb.append("if(imageElements != null && imageElements.length > 0) {\n");
        sb.append("var width = 0;\n");
        sb.append("var height = 0;\n");
        sb.append("for(var i = 0; i < imageElements.length;i++) {\n");
        sb.append("imageElement = imageElements[i];\n");
        sb.append("if(imageElement == null){\n");
        sb.append("continue;\n");
        sb.append("}\n");
        sb.append("var newImage = imageElement.src;\n");
        sb.append("if (newImage == '' || typeof newImage == 'undefined' || newImage.includes('data:image/gif')) {\n");
        sb.append("continue;\n");
        sb.append("}\n");
        sb.append("var extension = newImage.split('.').pop();\n");
        sb.append("var validExtension = extension == null || (!extension.toLowerCase().startsWith('svg') && !extension.toLowerCase().startsWith('gif'));\n");
        sb.append("if(image == '' && validExtension) {\n");
        sb.append("image = newImage;\n"); // If there are some images at all, take the first one
        sb.append("}\n");
        sb.append("if(validExtension) {\n");
        sb.append("var style = window.getComputedStyle(imageElement);\n");
        sb.append("if(style != null) {\n");
        sb.append("var newWidth = parseFloat(style.getPropertyValue(\"width\"));\n");
        sb.append("var newHeight = parseFloat(style.getPropertyValue(\"height\"));\n");
        sb.append("if (isNaN(newWidth)) {\n");
        sb.append("newWidth = 0;\n");
        sb.append("}\n");
        sb.append("if(isNaN(newHeight)) {\n");
        sb.append("newHeight = 0;\n");
        sb.append("}\n");
        // Replacement rules: both dimensions larger; or wider than both the current width and
        // height, after which it is treated as a square of its width; or taller when the current
        // width is under 200; or a banner over 200 wide and 50 tall when the current height is
        // under 50. Example: current 100x100, new 150x80 fails the first rule (80 < 100), passes
        // the second, and becomes 150x150.
        sb.append("if (newWidth > width && newHeight > height) {\n");
        sb.append("width = newWidth;\n");
        sb.append("height = newHeight;\n");
        sb.append("image = imageElement.src;\n");
        sb.append("} else if (newWidth > width && newWidth > height) {\n");
        sb.append("width = newWidth;\nheight = newWidth;\n");
        sb.append("image = imageElement.src;\n");
        sb.append("} else if ((width < 200 && newHeight >= width && newHeight > height) || (height < 50 && newHeight > 50 && newWidth > 200)) {\n");
        sb.append("width = newHeight;\nheight = newHeight;\n");
        sb.append("image = imageElement.src;\n");
        sb.append("}\n");
        sb.append("}\n");
        sb.append("}\n");
        sb.append("}\n");
        sb.append("}\n");
        sb.append("}\n");

        // The icons are used only when the whole scan found nothing.
        sb.append("if(image == '') {\n");
        sb.append("imageElement = document.querySelector('link[rel=apple-touch-icon]');\n");
        sb.append("if(imageElement != null) {\n");
        sb.append("image = imageElement.href\n");
        sb.append("}\n");
        sb.append("}\n");

        sb.append("if(image == '') {\n");
        sb.append("imageElement = document.querySelector('link[rel=icon]');\n");
        sb.append("if(imageElement != null) {\n");
        sb.append("image = imageElement.href\n");
        sb.append("}\n");
        sb.append("}\n");

        // linkPreview ignores this call when a result was already delivered.
        sb.append("Parser.linkPreview(document.location.href, title, desc, image);\n");

        // Closes the not-refreshing block, so a page that refreshes within 2 seconds reports
        // nothing; the reloaded page's onPageFinished runs the preview again.
        sb.append("}");
        loadUrl("javascript:" + sb.toString());
    }

    /**
     * Runs jQuery (skipped for one provider), then either the flight script or the isNil helper,
     * the page globals and the scrape script. The scrape script depends on the globals declared
     * just before it. It can run several times per page, from onPageFinished, parseWebpage and the
     * geolocation error path, and does nothing when provider or queriesJson is null.
     */
    private void injectHelperScripts() {
        if(provider == null) return;
        if(!provider.equals("sephora"))
            runScriptAsset("js/jquery-3.4.1.min.js");

        if(provider.equals("biggerpan_flight")) {
            runScriptAsset("js/flight_price_script.js");
        } else {
            // Global helper for page scripts: true for falsy values and for an empty plain object.
            loadUrl("javascript:function isNil(el) {\n" +
                    "return !el || typeof el === 'undefined' || el === null || Object.keys(el).length === 0 && el.constructor === Object;\n" +
                    "}");

            if(queriesJson == null) return;

            JsonObject providerJson = queriesJson.getAsJsonObject(provider);

            // A provider without selectors gets no scrape script, so this path reports no result
            // for it.
            if (providerJson != null && providerJson.has("selectors")) {
                JsonElement selectors = providerJson.getAsJsonObject("selectors");

                // Each value is placed inside a single-quoted JS string passed to JSON.parse.
                // Backslashes and single quotes in config are escaped, and every double quote in
                // the selectors gets a backslash. The other three tables are inserted as they are,
                // so they must contain no single quotes or backslashes for parsing to succeed.
                evaluateJavascript(String.format("let parameters = JSON.parse('%1$s');\n" +
                                "let cuisineImagesYelp = JSON.parse('%2$s');\n" +
                                "let cuisineImagesEat24 = JSON.parse('%3$s');\n" +
                                "let selectors = JSON.parse('%4$s');\n" +
                                "let selectorsKeys = Object.keys(selectors);\n" +
                                "let websitesLogos = JSON.parse('%5$s');\n",
                        config.toString().replace("\\", "\\\\").replace("'", "\\'"),
                        keywordMap.toString(),
                        cuisineImagesEat24.toString(),
                        selectors.toString().replaceAll("\\\"", "\\\\\""),
                        websiteLogos.toString()), null);
                // Runs last; its return value is handled in runScriptAsset's callback.
                runScriptAsset("js/scrap_script.js");
            }
        }
    }

    /**
     * Posted to the main looper because the view may only be driven from that thread. The page
     * script installs, at most once per page, a MutationObserver that restarts a 500 ms timer on
     * every DOM change; once the DOM has been quiet for 500 ms it calls Parser.parseWebpage, which
     * injects the helper scripts. Later calls only restart the timer. myTimeout and resetTimeout
     * are shared page globals with scheduleLocationScript, so whichever script defined
     * resetTimeout last decides what the final line restarts.
     */
    private void observeDomScript() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:if (typeof myTimeout == 'undefined') {\n"+
                        "var myTimeout;\n" +
                        "var resetTimeout = function() {\n" +
                        "clearTimeout(myTimeout);\n" +
                        "myTimeout = setTimeout(function(){\n" +
                        "resetTimeout = function(){};\n" + // Makes sure that parseWebpage is called only once
                        "Parser.parseWebpage(\"not callback\");}, 500);\n" +
                        "};\n" +
                        "var observer = new MutationObserver(function(mutations, observer){\n" +
                        "resetTimeout();\n" +
                        "});\n" +
                        "observer.observe(document, { attributes: true, childList: true, subtree: true });\n" +
                        "}\n" +
                        "if (typeof resetTimeout != 'undefined') resetTimeout();");
            }
        });
    }

    /**
     * Returns false only when entity.type is exactly the single value "url"; a missing entity or
     * type, a different list, or an exception gives true.
     */
    private boolean isNotUrlEntity() {
        try {
            if(Utils.hasNonEmptyValue(config, "entity")) {
                JsonObject entity = config.getAsJsonObject("entity");
                if(entity != null && Utils.hasNonEmptyValue(entity, "type")) {
                    JsonArray types = entity.getAsJsonArray("type");
                    if (types != null && types.size() == 1 && "url".equals(types.get(0).getAsString()))
                        return false;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clears locationReloadPending so resource loads stop re-arming the DOM observer. The page
     * script waits 2 seconds and then asks for a fresh high-accuracy position with a 5 second
     * timeout. Success reloads the page, and that load's onPageFinished injects the helper scripts
     * because awaitingLocation is now false. Failure calls parseWebpage with "1:" for a position
     * error or "2:" for a thrown exception, which also injects the helpers.
     */
    private void scheduleLocationScript() {
        locationReloadPending = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:if (typeof myTimeout == 'undefined') { var myTimeout = 0; }\n"+
                        "var reloadPage = function() {\n" +
                        "window.location.reload(true);};\n" +
                        "var resetTimeout = function(){\n" +
                        "clearTimeout(myTimeout);\n" +
                        "myTimeout = setTimeout(function() {\n" +
                        "var options = {\n" +
                        "enableHighAccuracy: true,\n" +
                        "timeout: 5000,\n" +
                        "maximumAge: 0\n" +
                        "};" +
                        "try {" +
                        "window.navigator.geolocation.getCurrentPosition(reloadPage, function(err) {Parser.parseWebpage(\"1:\" + err.message)}, options);" +
                        "}\n" +
                        "catch(err) {Parser.parseWebpage(\"2:\" + err);}" +
                        "}, 2000);\n" +
                        "};\n" +
                        "resetTimeout();");
            }
        });
    }

    /**
     * WebViewClient for both scraping and preview mode; the loadOnly field selects the behaviour
     * in each callback.
     */
    class PageClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            // While waiting for the geolocation prompt, each loaded resource restarts the
            // DOM-quiet timer.
            if(locationReloadPending)
                observeDomScript();

            // In preview mode, each jpg or png load, judged by extension, schedules a preview run
            // 10 seconds later. Several images schedule several timers, and each one checks
            // resultDelivered before running.
            if(url != null && loadOnly) {
                String type = Utils.getFileExtension(url);
                if(type != null && (type.equals("jpg") || type.equals("png"))) {
                    ScrapingWebView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!resultDelivered) {
                                if (previewListener != null)
                                    previewListener.onPageLoaded();
                                injectPreviewScript();
                            }
                        }
                    }, 10000); // 10 seconds after an image has loaded, parse whatever the page has
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called for every finished page, including about:blank and preview pages.
            if(dataListener != null)
                dataListener.onPageFinished2();

            // Preview mode stops here, and the preview repeats on every finish, for example after
            // a redirect, until one result is delivered.
            if(loadOnly && !resultDelivered) {
                if(previewListener != null)
                    previewListener.onPageLoaded();
                injectPreviewScript();
                return;
            }

            if(url.equals("about:blank")) return;

            // On the first finish of a location-aware page, scraping waits for the DOM to settle
            // and the position prompt; otherwise the helper scripts are injected at once.
            if(awaitingLocation && location != null && location.isLocationEnabled()) {
                awaitingLocation = false;
                locationReloadPending = true;
                observeDomScript();
            } else {
                injectHelperScripts();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * For most providers outside preview mode, stylesheet, image and PDF requests get an empty
         * response, so only markup and scripts are downloaded. && binds tighter than ||, so the
         * test reads (no provider, or neither of the two exempt providers) and not preview mode.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if((provider == null || !provider.equals("sephora") && !provider.equals("amazon")) && !loadOnly) {
                Uri uri = request.getUrl();
                if(uri == null)
                    return super.shouldInterceptRequest(view, request);
                String url = uri.toString();
                String file = uri.getLastPathSegment();
                if(file == null)
                    return super.shouldInterceptRequest(view, request);
                // A request counts as CSS when "/css/" appears anywhere in the URL, or when the
                // last path segment is "css" or ends in ".css".
                boolean isCss = url.contains("/css/") || file.equals("css") || file.endsWith(".css");
                // The suffix checks are case-sensitive: logo.png is answered empty, while logo.PNG
                // passes through. The ".ico" test looks at the whole URL, so a query string after
                // it defeats the match.
                boolean isImage = url.endsWith(".ico") || file.endsWith(".jpg") || file.endsWith(".png") ||
                        file.endsWith(".tif") || file.endsWith(".tiff") || file.endsWith(".gif") || file.endsWith(".jpeg") ||
                        file.endsWith(".fpx") || file.endsWith(".pcd") || file.endsWith(".jif") ||
                        file.endsWith(".jfif") || file.endsWith(".jp2") || file.endsWith(".jpx") ||
                        file.endsWith(".j2k") || file.endsWith(".j2c") || file.endsWith(".pdf");
                if(isCss || isImage) {
                    // read() returns -1 at once, so the page receives an empty body with empty
                    // MIME type and encoding.
                    InputStream emptyStream = new InputStream() {
                        @Override
                        public int read() {
                            return -1;
                        }
                    };
                    return new WebResourceResponse("", "", emptyStream);
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }
    }

    /**
     * Exposed to page scripts as Parser. Bridge methods are called off the main thread, so each
     * one that touches the view posts its work to the main looper.
     */
    public class JsBridge {

        @JavascriptInterface
        public void obtainOffset(long offset) {
            Logger.logDebug("JSWebView", "OFFSET: " + offset);
        }

        @JavascriptInterface
        public void parseWebpage(final String caller) {
            Logger.logDebug("JSWebView", "Caller: " + caller);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    injectHelperScripts();
                }
            });
        }

        @JavascriptInterface
        public void linkPreview(final String url, final String title, final String description, final String image) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(resultDelivered) return;

                    if(previewListener != null) {
                        resultDelivered = true;
                        previewListener.onPreviewFetched(title, description, image);
                    }

                    if(dataListener != null) {
                        resultDelivered = true;
                        TileModel tileModel = new TileModel();
                        tileModel.setSource("ub_website");
                        tileModel.setLink(url);
                        tileModel.setTitle(title);
                        tileModel.setDescription(description);

                        String tileImage = image;
                        // A null, empty or ad-server image is replaced by the config's img_if_null
                        // when that is a non-empty string, and the tile is then marked as showing
                        // an icon.
                        if((tileImage == null || tileImage.isEmpty() || tileImage.contains("googleads")) && config != null && config.has("img_if_null") && !config.get("img_if_null").isJsonNull()) {
                            String value = config.get("img_if_null").getAsString();
                            if(value != null && !value.isEmpty()) {
                                tileModel.setImageIsIcon(true);
                                tileImage = value;
                            }
                        }

                        tileModel.setImage(tileImage);
                        dataListener.onDataParsed(tileModel, clientId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void logMessage(final String message) {
        }
    }

    /**
     * onPageLoaded can fire several times, on each finish and each image timer, before
     * onPreviewFetched; onPreviewFetched fires at most once per view.
     */
    public interface PreviewListener {
        void onPageLoaded();
        void onPreviewFetched(String title, String description, String image);
    }

    /**
     * Puts the view into preview mode with a fresh client and bridge and works with either
     * constructor. The listener is stored before loadUrl so the first callbacks can find it.
     */
    public void loadPreview(final String url, PreviewListener previewListener) {
        loadOnly = true;
        setWebViewClient(new PageClient());

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        this.previewListener = previewListener;
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(), "Parser");
        getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
        loadUrl(url);
    }

    /**
     * onDataParsed receives null whenever no tile could be produced.
     */
    public interface DataListener {
        void onPageFinished2();
        void onDataParsed(TileModel target, String clientId);
    }

    public interface FlightPriceListener {
        void onFlightPriceParsed(String price);
    }

    /**
     * Setting the listener starts the query at once; with the bare constructor config is null, and
     * dispatchQuery reports null straight away.
     */
    public void setOnDataParseListener(DataListener dataListener) {
        this.dataListener = dataListener;
        dispatchQuery(this.config);
    }

    /**
     * This setter also dispatches, so setting both listeners runs the query twice.
     */
    public void setOnFlightPriceListener(FlightPriceListener flightPriceListener) {
        this.flightPriceListener = flightPriceListener;
        dispatchQuery(this.config);
    }

    /**
     * Returns the provider's URL template, not the address of the loaded page; the geolocation
     * host check and the custom-provider title fallback both see this value. The flight provider
     * has a fixed search template, and every other provider needs queriesJson to be loaded.
     */
    @Override
    public String getUrl() {
        if(provider == null) return null;
        if("biggerpan_flight".equals(provider)) return "https://www.google.com/search?q=___$KEYWORDS___";
        JsonObject providerJson = queriesJson.getAsJsonObject(provider);
        return providerJson != null && providerJson.has("url") ? providerJson.get("url").getAsString() : null;
    }

    /**
     * Reports null unless call_type is "web", with the flight provider exempt. The switch then
     * builds the URL for each provider group: some cases report a finished tile and return without
     * loading anything, and the rest fall through to the final load-or-null step. runScriptAsset
     * calls this again for the second query once isMandatoryDataComplete has rewritten the config.
     */
    public void dispatchQuery(JsonObject queryParams) {
        if(queriesJson == null || queryParams == null) {
            if(dataListener != null) {
                dataListener.onDataParsed(null, clientId);
            }
            return;
        }

        // First check if we need exactly web
        try {
            // If call_type is not a string the exception is only logged, and processing continues
            // as a web query.
            if(!(Utils.hasNonEmptyValue(queryParams, "call_type") && "web".equals(queryParams.get("call_type").getAsString())) && !"biggerpan_flight".equals(provider)) {
                if(dataListener != null) {
                    dataListener.onDataParsed(null, clientId);
                }
                return;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        String urlQuery = getUrl();

        switch (provider) {
            case "amazon":
            case "sephora":
            case "stubhub":
            case "fandango_celebrity":
            case "google_maps":
            case "googlemaps":
            case "net_a_porter":
            case "youtube":
            case "mr_porter":
            case "viator":
            case "drizly":
            case "booking":
            case "fandango":
            case "fandango_movie_genre":
            case "car_rental":
            case "odeon":
            case "boots":
            case "tmdb":
            case "justeat_cuisine":
            case "biggerpan_flight":
                // The "___$KEYWORDS___" placeholder is replaced literally, since String.replace
                // does not use regex syntax. For the two map keys and one other provider, a url
                // kept in config then overrides the substituted template.
                if (urlQuery != null && Utils.hasNonEmptyValue(queryParams, "keywords")) {
                    urlQuery = urlQuery.replace("___$KEYWORDS___", queryParams.get("keywords").getAsString());
                    if ((provider.equals("google_maps") || provider.equals("googlemaps")) && Utils.hasNonEmptyValue(config, "url")) {
                        urlQuery = config.get("url").getAsString();
                    } else {
                        if(provider.equals("amazon") && Utils.hasNonEmptyValue(config, "url"))
                            urlQuery = config.get("url").getAsString();
                    }

                    // Location parameters are added when location is "nearby" or when nearby is
                    // true; both checks are independent of each other.
                    if ((provider.equals("google_maps") || provider.equals("googlemaps")) && Utils.hasNonEmptyValue(config, "location")) {
                        if("nearby".equals(config.get("location").getAsString())) {
                            // if location is "nearby" - we need to append more info:
                            urlQuery = appendLocation(urlQuery);
                        }
                    }

                    if ((provider.equals("google_maps") || provider.equals("googlemaps")) && Utils.hasNonEmptyValue(config, "nearby")) {
                        if(config.get("nearby").getAsBoolean()) {
                            // if nearby is "true" - we need to append more info:
                            urlQuery = appendLocation(urlQuery);
                        }
                    }
                } else urlQuery = null;
                break;
            case "edreams": // Builds the hotel tile directly when a listener is set
                if (urlQuery != null && Utils.hasNonEmptyValue(queryParams, "keywords")) {
                    JsonObject output_information = new JsonObject();
                    String keyword = queryParams.get("keywords").getAsString();
                    urlQuery = urlQuery.replace("___$KEYWORDS___", keyword);

                    // The config's output_information is changed in place, and it may be the
                    // object shared with queriesJson. Without a listener the case breaks and the
                    // URL is loaded instead.
                    if(config.has("output_information"))
                        output_information = config.getAsJsonObject("output_information");
                    output_information.addProperty("href", urlQuery);
                    output_information.addProperty("img", pickHotelImage(keyword));
                    output_information.addProperty("source", "hotel");
                    output_information.addProperty("app_id", "com.edreams.travel");
                    output_information.addProperty("useWebApp", true);
                    if(Utils.hasNonEmptyValue(config, "name"))
                        output_information.add("name", config.get("name"));
                    if(config.has("title"))
                        output_information.add("title", config.get("title"));
                    else
                        output_information.addProperty("title", "Find hotel");

                    if(this.dataListener != null) {
                        TileModel tileModel = gson.fromJson(output_information, TileModel.class);
                        this.dataListener.onDataParsed(tileModel, this.clientId);
                        this.resultDelivered = true;
                        return;
                    }
                    break;
                } else {
                    if(this.dataListener != null) {
                        this.dataListener.onDataParsed(null, this.clientId);
                        this.resultDelivered = true;
                        return;
                    }
                    break;
                }
            // The template is a format string taking price and then currency: "?amount=%s&cur=%s"
            // with "10" and "EUR" gives "?amount=10&cur=EUR". app_id and useWebApp are written
            // onto config itself, because runScriptAsset builds this provider's tile from config.
            case "change_money":
                config.addProperty("useWebApp", true);
                config.addProperty("app_id", "com.venmo");
                if (urlQuery != null && Utils.hasNonEmptyValue(queryParams, "price") && Utils.hasNonEmptyValue(queryParams, "currency") )
                    urlQuery = String.format(urlQuery, queryParams.get("price").getAsString(), queryParams.get("currency").getAsString());
                else
                    urlQuery = null;
                break;
            // Acts only when a data listener is set; otherwise the template is loaded as it
            // stands. Keyword or href requests switch to preview mode, so their result arrives
            // through linkPreview as a website tile.
            case "custom_provider":
                if(this.dataListener != null) {
                    if(!isNotUrlEntity()) { // An entity whose only type is url gives no result
                        this.dataListener.onDataParsed(null, this.clientId);
                        this.resultDelivered = true;
                        return;
                    } else {
                        if (urlQuery != null && Utils.hasNonEmptyValue(queryParams, "keywords")) {
                            loadOnly = true;
                            urlQuery = urlQuery.replace("___$KEYWORDS___", queryParams.get("keywords").getAsString());
                        } else {
                            if (Utils.hasNonEmptyValue(queryParams, "href")) {
                                loadOnly = true;
                                urlQuery = queryParams.get("href").getAsString();
                                if(urlQuery != null && urlQuery.contains("https://www.lacoste.com"))
                                    urlQuery = "https://www.lacoste.com"; // Any lacoste.com link opens the home page
                            } else urlQuery = null;
                        }
                    }
                }
                break;
            // Needs both keywords and location; both placeholders are replaced.
            case "justeat":
            case "meetup":
            case "eat24":
            case "grubhub":
            case "opentable":
                if (urlQuery != null && Utils.hasNonEmptyValue(queryParams, "keywords") && Utils.hasNonEmptyValue(queryParams, "location")) {
                    urlQuery = urlQuery.replace("___$KEYWORDS___", queryParams.get("keywords").getAsString()).replace("___$LOCATION___", queryParams.get("location").getAsString());
                } else urlQuery = null;
                break;
            // Unless scrapeYelpImg is true, this group builds a tile from the URL and an image
            // without loading a page; when it is true, the page is loaded and scraped.
            case "yelp":
            case "yelp_list":
                if (urlQuery != null && Utils.hasNonEmptyValue(queryParams, "keywords") && Utils.hasNonEmptyValue(queryParams, "location")) {
                    if(!Utils.hasNonEmptyValue(queryParams, "scrapeYelpImg") || !queryParams.get("scrapeYelpImg").getAsBoolean()) {
                        String keyword = queryParams.get("keywords").getAsString();
                        String location = queryParams.get("location").getAsString();
                        urlQuery = urlQuery.replace("___$KEYWORDS___", keyword).replace("___$LOCATION___", location);
                        String img;
                        if(Utils.hasNonEmptyValue(queryParams, "img_if_null") && !"https://assets.example/yelp_logo_red.jpg".equals(queryParams.get("img_if_null").getAsString())) { // Check if image was provided instead
                            img = queryParams.get("img_if_null").getAsString();
                        } else img = findCategoryImage(keyword + location);

                        if(img == null || img.isEmpty()) {
                            break;
                        }

                        JsonObject output_information = new JsonObject();
                        if(Utils.hasNonEmptyValue(config, "output_information"))
                            output_information = config.getAsJsonObject("output_information");
                        if(Utils.hasNonEmptyValue(config, "name"))
                            output_information.add("name", config.get("name"));
                        output_information.addProperty("href", urlQuery);
                        output_information.addProperty("img", img);
                        output_information.addProperty("source", "yelp");
                        output_information.addProperty("app_id", "com.yelp.android");
                        output_information.addProperty("useWebApp", true);

                        // A "contain" background size marks the image as an icon.
                        if(Utils.hasNonEmptyValue(output_information, "backgroundSize") && "contain".equals(output_information.get("backgroundSize").getAsString())) {
                            output_information.addProperty("imgIcon", true);
                        }

                        if(Utils.hasNonEmptyValue(config, "title")) {
                            output_information.add("title", config.get("title"));
                        }

                        if(this.dataListener != null) {
                            TileModel tileModel = gson.fromJson(output_information, TileModel.class);
                            this.dataListener.onDataParsed(tileModel, this.clientId);
                        }
                        // Returns without setting resultDelivered, unlike the other direct-tile
                        // cases.
                        return;
                    } else urlQuery = urlQuery.replace("___$KEYWORDS___", queryParams.get("keywords").getAsString()).replace("___$LOCATION___", queryParams.get("location").getAsString());
                } else {
                    if(this.dataListener != null) {
                        this.dataListener.onDataParsed(null, this.clientId);
                        return;
                    } else {
                        return;
                    }
                }
                break;
            // Builds a fixed tile without loading a page; both branches return.
            case "getyourguide":
                if(urlQuery != null && Utils.hasNonEmptyValue(queryParams, "keywords")) {
                    urlQuery = urlQuery.replace("___$KEYWORDS___", queryParams.get("keywords").getAsString());
                    JsonObject output_information = new JsonObject();
                    if(Utils.hasNonEmptyValue(config, "title"))
                        output_information.add("title", config.get("title"));
                    else
                        output_information.addProperty("title", "Book tickets and tours");
                    if(Utils.hasNonEmptyValue(config, "name"))
                        output_information.add("name", config.get("name"));
                    output_information.addProperty("desc", "");
                    output_information.addProperty("img", "https://www.eu-startups.com/wp-content/uploads/2017/11/Get-Your-Guide-Funding.png");
                    output_information.addProperty("href", urlQuery);
                    output_information.addProperty("source", "getyourguide");
                    output_information.addProperty("app_id", "com.getyourguide.android");
                    output_information.addProperty("useWebApp", true);
                    if(this.dataListener != null) {
                        TileModel tileModel = gson.fromJson(output_information, TileModel.class);
                        this.dataListener.onDataParsed(tileModel, this.clientId);
                        this.resultDelivered = true;
                    }
                } else {
                    if(this.dataListener != null) {
                        this.dataListener.onDataParsed(null, this.clientId);
                        this.resultDelivered = true;
                    }
                    return;
                }
                return;
            default:
                break;
        }

        // Any case that left a URL loads it here; otherwise the listener receives null.
        if(urlQuery != null) {
            loadUrl(urlQuery);
        } else if(this.dataListener != null) {
            this.dataListener.onDataParsed(null, this.clientId);
            this.resultDelivered = true;
        }
    }

    /**
     * Same one-time load as the other tables; injectHelperScripts inserts it into the page.
     */
    public void loadWebsiteLogos() {
        if(websiteLogos == null) {
            InputStream websitesLogosStream = context.getResources().openRawResource(2131820572);
            try {
                byte[] buffer = new byte[websitesLogosStream.available()];
                websitesLogosStream.read(buffer);
                websitesLogosStream.close();
                String json = new String(buffer, "UTF-8");
                websiteLogos = new JsonParser().parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers Helpers/queries.json and Helpers/scrap_script.js in the app's private directory. If
     * only the script file is missing, the queries read from file are kept, and runScriptAsset
     * later reads the script from assets while scrapeScript is still null.
     */
    public void loadQueries() {
        if(getContext() != null) {
            if (queriesJson == null) {
                File dir = getContext().getDir("Helpers", 0);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String path = dir.getPath() + File.separator + "queries.json";
                File queriesFile = new File(path);

                if (queriesFile.exists()) {
                    try {
                        FileInputStream queriesFileStream = new FileInputStream(queriesFile);
                        byte[] buffer = new byte[queriesFileStream.available()];
                        queriesFileStream.read(buffer);
                        queriesFileStream.close();
                        String json = new String(buffer, "UTF-8");
                        queriesJson = new JsonParser().parse(json).getAsJsonObject();

                        path = dir.getPath() + File.separator + "scrap_script.js";
                        File scriptFile = new File(path);
                        FileInputStream scriptFileStream = new FileInputStream(scriptFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(scriptFileStream));
                        String mLine;
                        StringBuilder sb = new StringBuilder();
                        while ((mLine = reader.readLine()) != null) {
                            sb.append(mLine).append("\n");
                        }
                        reader.close();
                        scrapeScript = sb.toString();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // The bundled queries are used only when none were loaded, and scrapeScript is cleared so
        // the bundled asset script is paired with them.
        if(queriesJson == null) {
            scrapeScript = null;
            InputStream queriesJsonStream = context.getResources().openRawResource(2131820563);
            try {
                byte[] buffer = new byte[queriesJsonStream.available()];
                queriesJsonStream.read(buffer);
                queriesJsonStream.close();
                String json = new String(buffer, "UTF-8");
                queriesJson = new JsonParser().parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Use whichever of the two Google Maps keys the queries contain
            if("google_maps".equals(provider) && !Utils.hasNonEmptyValue(queriesJson, "google_maps") && Utils.hasNonEmptyValue(queriesJson, "googlemaps")) {
                provider = "googlemaps";
            } else if("googlemaps".equals(provider) && Utils.hasNonEmptyValue(queriesJson, "google_maps") && !Utils.hasNonEmptyValue(queriesJson, "googlemaps")) {
                provider = "google_maps";
            }
        }
    }

    /**
     * The scrap_script text is cached in scrapeScript; every other asset is read afresh on each
     * call. The callback runs on the main thread and receives the script's final value as a JSON
     * string, or "null" when it produced nothing.
     */
    private void runScriptAsset(String assetPath) {
        try {
            String str = null;
            if (assetPath.equals("js/scrap_script.js") && scrapeScript != null){
                str = scrapeScript;
            }else {
                InputStream stream = context.getAssets().open(assetPath);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder buffer = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }

                reader.close();

                str = buffer.toString();
                if (assetPath.equals("js/scrap_script.js")) {
                    scrapeScript = str;
                }
            }

            evaluateJavascript(str, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if(assetPath.equals("js/scrap_script.js")) {
                        if (resultDelivered) return;

                        try {
                            Logger.logDebug("JSWebView", "Scraper: " + value);
                            // The literal text "null" counts as no result.
                            boolean isValueObject = value != null && !value.equals("null");
                            JsonObject jObject = null;
                            if (isValueObject) {
                                jObject = new JsonParser().parse(value).getAsJsonObject();
                            }

                            // When mandatory fields are missing and a second query is configured,
                            // config has just been rewritten, so dispatchQuery loads the new URL
                            // and nothing is reported now. The second pass carries isSecond and is
                            // accepted.
                            if(!isMandatoryDataComplete(jObject)) {
                                dispatchQuery(config); // Mandatory data is missing, so query again with the second keywords
                                return;
                            }

                            if (jObject != null) {
                                if(Utils.hasNonEmptyValue(config, "name"))
                                    jObject.add("name", config.get("name"));

                                if(Utils.isFlagEnabled()) {
                                    if("sephora".equals(provider) && requestInfo != null) {
                                        jObject.add("requestCreationInformation", requestInfo);
                                    }
                                }

                                if (provider.equals("custom_provider")) { // Check if there was title inside html, if not, put host name instead
                                    try {
                                        if (!Utils.hasNonEmptyValue(jObject, "title")) {
                                            jObject.addProperty("title", Utils.extractHost(getUrl()));
                                        } else if(jObject.get("title").getAsString().isEmpty()) {
                                            jObject.addProperty("title", Utils.extractHost(getUrl()));
                                        }
                                    } catch (Exception e) { e.printStackTrace(); }

                                    jObject.addProperty("source", "ub_website");
                                }

                                // This provider's tile is built from config rather than the
                                // scraped object, with convertedPrice copied in when present.
                                if(provider.equals("change_money")) {
                                    if(jObject.has("convertedPrice")) {
                                        config.add("convertedPrice", jObject.get("convertedPrice"));
                                    }
                                    TileModel tileModel = gson.fromJson(config, TileModel.class);

                                    if (dataListener != null) {
                                        dataListener.onDataParsed(tileModel, clientId);
                                    }
                                    resultDelivered = true;
                                    return;
                                } else if(provider.equals("yelp") || provider.equals("yelp_list")) {
                                    // Because name may have been copied from config above, this
                                    // check always passes when config has a name. A JSON null name
                                    // throws, and the catch below reports null.
                                    if(jObject.has("name") && jObject.get("name").getAsString() != null && !value.equals("null")) {
                                        TileModel tileModel = gson.fromJson(jObject, TileModel.class);
                                        if (dataListener != null) {
                                            dataListener.onDataParsed(tileModel, clientId);
                                        }
                                        resultDelivered = true;
                                    } else {

                                        if (dataListener != null) {
                                            dataListener.onDataParsed(null, clientId);
                                        }
                                        resultDelivered = true;
                                    }
                                } else if(provider.equals("net_a_porter")) {
                                    if(jObject.has("img")) {
                                         String img = jObject.get("img").getAsString();
                                         if(img != null && img.startsWith("//")) {
                                             img = "https:" + img;
                                             jObject.addProperty("img", img);
                                         }
                                    }

                                    TileModel tileModel = gson.fromJson(jObject, TileModel.class);
                                    if (dataListener != null) {
                                        dataListener.onDataParsed(tileModel, clientId);
                                    }
                                    resultDelivered = true;
                                } else {
                                    TileModel tileModel = gson.fromJson(jObject, TileModel.class);
                                    // For the second map key, a missing image or title is sent to
                                    // ErrorReporter with the raw value, but the tile is still
                                    // delivered.
                                    if("googlemaps".equals(provider)) {
                                        tileModel.setIgnored(ignored);
                                        if (tileModel.getImage() == null)
                                            ErrorReporter.logException("JSWebView", new Throwable("Google Maps parsing, missing image: " + value));
                                        if (tileModel.getTitle() == null)
                                            ErrorReporter.logException("JSWebView", new Throwable("Google Maps parsing, missing title: " + value));
                                    }

                                    if (dataListener != null) {
                                        dataListener.onDataParsed(tileModel, clientId);
                                    }
                                    resultDelivered = true;
                                }
                            } else {
                                // A null scrape result reports null, except for the money
                                // provider, whose tile is built from config alone.
                                if (dataListener != null) {
                                    if(!provider.equals("change_money")) {
                                        dataListener.onDataParsed(null, clientId);
                                        resultDelivered = true;
                                    }else {
                                        TileModel tileModel = gson.fromJson(config, TileModel.class);
                                        dataListener.onDataParsed(tileModel, clientId);
                                        resultDelivered = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parsing or conversion error reports null and marks the result
                            // delivered.
                            if (dataListener != null) {
                                dataListener.onDataParsed(null, clientId);
                            }
                            resultDelivered = true;
                        }
                    } else if(assetPath.equals("js/flight_price_script.js")) {
                        // The flight listener must be set, since it is called without a null
                        // check. Quotes are removed from the JSON string, so "\"$123\"" becomes
                        // "$123". A null result is reported but leaves resultDelivered false, so a
                        // later injection can still report a price.
                        if(resultDelivered) return;

                        try {
                            if (value != null && !value.equals("null")) {
                                flightPriceListener.onFlightPriceParsed(value.replace("\"", ""));
                                resultDelivered = true;
                            } else {
                                flightPriceListener.onFlightPriceParsed(null);
                            }
                        } catch (Exception e) {
                            flightPriceListener.onFlightPriceParsed(null);
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A missing asset is only logged, and no result is reported from this call.
            e.printStackTrace();
        }
    }

    /**
     * Accepts the result unless config has a mandatory_data array, secondKeywords and secondUrl,
     * and isSecond is not set. On failure it moves the second title, keywords and url into config
     * and sets isSecond, so there is at most one retry; an exception also means accept. Example:
     * mandatory ["price","img"] with scraped {"price":"10"} fails on img.
     */
    private boolean isMandatoryDataComplete(JsonObject jObject) {
        try {
            if(Utils.hasNonEmptyValue(config, "isSecond"))
                return true; // We had second time scraping, we don't need any confirmation

            if (Utils.hasNonEmptyValue(config, "mandatory_data") && config.get("mandatory_data").isJsonArray() && Utils.hasNonEmptyValue(config, "secondKeywords") &&
                    Utils.hasNonEmptyValue(config, "secondUrl")) {
                boolean result = jObject != null;
                if (result) {
                    JsonArray mandatoryList = config.get("mandatory_data").getAsJsonArray();
                    for(int i = 0; i < mandatoryList.size(); i++) {
                        String val = mandatoryList.get(i).getAsString();
                        // The loop stops at the first missing key; a mandatory value that is not a
                        // primitive makes getAsString throw, and the result is then accepted.
                        result &= Utils.hasNonEmptyValue(jObject, val);
                        if (!result) break;
                        String value = jObject.get(val).getAsString();
                        result &= (value != null && !value.isEmpty());
                    }
                }
                if (!result) {
                    // Some values are missing, so update url and keywords:
                    if (Utils.hasNonEmptyValue(config, "secondTitle"))
                        config.add("title", config.get("secondTitle"));
                    config.add("keywords", config.get("secondKeywords"));
                    config.add("url", config.get("secondUrl"));

                    // Mark that the second query has been set up
                    config.addProperty("isSecond", Boolean.valueOf(true));
                }
                return result;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
