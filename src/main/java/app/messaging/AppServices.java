package app.messaging;

import com.prirara.chat.sms.AndroidApplicationBase;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;

import io.alterac.blurkit.BlurLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.RcsDatabaseHelper;
import app.core.StringUtils;

import app.language.LanguageDetector;

import mms.MmsHelper;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import retrofit2.Retrofit;

import sms.filter.MessagesFilterer;

/**
 * Process-wide holder of messaging state. There is one instance, reached through getInstance(),
 * and callers share and mutate its fields directly.
 */
public class AppServices {

    private volatile TensorFlowInferenceInterface nativeModel;
    private static final Object countLock = new Object();
    private String capabilityStatus = "mms capability unknown";
    private boolean sendingDisabled;
    private boolean sendingDisabledSet;
    private boolean mmsUnknown;
    private boolean signalUnknown;
    private boolean smsUnknown;
    private boolean smsAllowed;
    private volatile MmsHelper mmsHelper;
    private long lastUpdate;
    private String smsCenter;
    private String mmsProxy;
    private String mmsApn, subject, mmsTemplate, mmsMessageId, errorText, pendingMessage;
    private int mmsSize;
    private volatile int requestCounter;
    private int errorCode;
    private boolean debug;
    private Map forwardMap, reverseMap;
    private volatile LanguageDetector smsSender;
    private int messageLimit;
    private String countryCode;
    private ArrayList recipients;
    private int subscriptionId;
    private ContactModel contact;
    private int retryDelay;
    private ArrayList recentItems;
    private String pendingAddress;
    private Uri attachmentUri;
    private List pendingMessages;
    private volatile MessagesFilterer apiClient;
    private boolean autoDownloadMms;
    private List parts;
    private volatile JsonObject settings;
    private Locale locale;
    private String mmsSubject;
    private int smsSegments;
    private boolean active;
    private long lastRetrofitInit;
    private long lastInitTime;
    private HashMap cache;
    private JsonObject errorCodeTable;
    private JsonObject settingsJson;
    private JsonObject errorLabels;
    public ArrayList pendingSends;
    public ArrayList failedIds;
    private int pendingCount;

    /**
     * Copies the stored values into the in-memory fields, replacing any values set earlier through
     * the setters.
     */
    private void loadPreferences(final Context context) {

        final SharedPreferenceManager appCache = SharedPreferenceManager.getInstance(context);

        this.smsSegments = appCache.createKeyboardPortraitSizeProvider().blockingGet();
        this.mmsSize = appCache.createKeyboardLandscapeSizeProvider().blockingGet();
        this.errorCode = appCache.createNavBarSizeProvider().blockingGet();
        this.messageLimit = appCache.getFontSize();

    }

    public boolean isActive(){
        return active;
    }

    /**
     * Any failure yields null, including when loadErrorLabels has not succeeded yet and
     * errorLabels is still null.
     */
    public String getErrorLabel(int code){

        try{
           return errorLabels.get(code+"").getAsString();
        } catch (Exception e) {
            return null;
        }

    }

    private static void saveSmsSlot(Context context, int size) {
        SharedPreferenceManager.getInstance(context).createSetLandscapeSizeTask(size).blockingAwait();
    }

    private static void saveMmsSlot(Context context, int size) {
        SharedPreferenceManager.getInstance(context).createSetPortraitSizeTask(size).blockingAwait();
    }

    private static void saveErrorCode(Context context, int code) {
        SharedPreferenceManager.getInstance(context).createSetNavBarSizeTask(code).blockingAwait();
    }

    /**
     * Drops per-conversation and pending state only. Settings, parsed config, error tables,
     * helpers and the id counter are kept.
     */
    public static void clearCachedData(){

        final AppServices instance = AppServices.getInstance();

        if(instance != null){
            // Nulling the model makes the next getNativeModel call read it from disk again.
            instance.nativeModel = null;
            instance.parts = null;
            instance.pendingMessage = null;
            instance.subject = null;
            instance.attachmentUri = null;
            instance.contact = null;
            instance.pendingAddress = null;
            instance.pendingMessages = null;
            instance.cache = null;
            instance.recipients = null;
        }

    }

    /**
     * The parsed result is cached in settingsJson. If reading or parsing throws, settingsJson
     * stays null and the next call reads the resource again; clearConfig forces a re-read.
     */
    public JsonObject loadConfig(Context context) throws IOException {

        if(settingsJson != null){
            return settingsJson;
        }

        final InputStream stream = context.getResources().openRawResource(R.raw.rcsconfig);
        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];

        try {
            final Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // Closed in finally, so the resource stream is released even when reading fails part
            // way.
            stream.close();
        }

        String jsonString = writer.toString();
        settingsJson = new JsonParser().parse(jsonString).getAsJsonObject();
        return settingsJson;

    }

    // Returns the stored value once and clears it.
    public String getPendingMessage(){
        final String message = pendingMessage;
        pendingMessage = null;
        return message;
    }

    public void clearConfig(){
        settingsJson = null;
    }

    /**
     * Parses once, then returns early. On any caught failure errorLabels stays null, so
     * getErrorLabel returns null and a later call retries.
     */
    public void loadErrorLabels(Context context){

        try {

            if(errorLabels != null){
                return;
            }

            final InputStream stream = context.getResources().openRawResource(R.raw.errorlabels);

            try{
                Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                errorLabels = JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                stream.close();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException ex){
            ex.printStackTrace();
        }

    }

    private long lastSentTime = -1L;

    public void refreshAsync(final Context context) {
        Completable.fromAction(() -> loadPreferences(context)).subscribeOn(Schedulers.computation()).subscribe();
    }


    // Creates the client at most once every five minutes.
    public void initApiClient(Context context, Retrofit retrofit) {
        try {
            // lastRetrofitInit starts at 0, so the first call always passes this check. The
            // timestamp is recorded before construction, so a constructor that throws still blocks
            // further attempts for 300000 ms, which is five minutes.
            if(this.apiClient == null && System.currentTimeMillis() - lastRetrofitInit > 300000){
                lastRetrofitInit = System.currentTimeMillis();
                this.apiClient = new MessagesFilterer(context, retrofit);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
    }

    // Creates the sender at most once every five minutes.
    public void initSmsSender() {
        try {
            // As with the API client, the time is stamped before construction, so a failed attempt
            // waits the full five minutes. Only Exception is caught here, not Error.
            if(this.smsSender == null && System.currentTimeMillis() - lastInitTime > 300000){
                lastInitTime = System.currentTimeMillis();
                this.smsSender = new LanguageDetector();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads from the database only while settings is null. If loadSettings returns null, the next
     * call queries again.
     */
    public void initSettings(Context context){
        if(this.settings == null){
            RcsDatabaseHelper dbManager = new RcsDatabaseHelper(context);
            this.settings = dbManager.loadSettings();
        }
    }

    public boolean isDebug(){

        return debug;
    }

    public String getErrorText(){
        return errorText;
    }

    public void setLastUpdate(long lastUpdate){
        this.lastUpdate = lastUpdate;
    }

    /**
     * Created lazily. After clearCachedData nulls the map, the next call returns a new empty map.
     */
    public HashMap getCache(){

        if(this.cache == null){
            this.cache = new HashMap<String, String>();
        }

        return this.cache;
    }

    /**
     * Keeps at most five distinct entries, dropping the oldest. For example, [a,b,c,d,e] plus f
     * becomes [b,c,d,e,f]. A repeated contact is ignored and does not move to the end.
     */
    public void addRecent(String contact){

        if(this.recentItems.contains(contact)){
            return;
        }


        if (this.recentItems.size() > 4) {
            recentItems.remove(0);
        }

        recentItems.add(contact);
    }

    /**
     * Joins entries with ", " and keeps the trailing separator, so [a,b] gives "a, b, ". An empty
     * list gives "none". Exceptions are swallowed and return whatever was built so far.
     */
    public String describeRecent(){

        String result = "";

        try{
            for (int i = 0; i < recentItems.size(); i++) {
                result += recentItems.get(i) + ", ";
                // Stops after seven entries, which is above the five-entry cap that addRecent
                // keeps.
                if(i > 5){
                    break;
                }
            }
        }
        catch (Exception ignored){}

        if(StringUtils.isNullOrBlank(result)){
            return "none";
        }

        return result;
    }


    public void setCapabilityStatus(String status) {
        this.capabilityStatus = status;
    }

    public String getCapabilityStatus(){
        return capabilityStatus;
    }

    /**
     * Loads the model from the app-private "model" directory on first use. A missing file or
     * OutOfMemoryError leaves nativeModel null, so callers must handle null, and the next call
     * tries the file again.
     */
    public TensorFlowInferenceInterface getNativeModel(Context context) {

        if(nativeModel == null){

            synchronized (TensorFlowInferenceInterface.class) {

                final File directory = context.getDir("model", Context.MODE_PRIVATE);
                final String path = directory.getAbsolutePath() + File.separator + "royeqjwdjzudgxpno.pb";

                try {
                    final InputStream modelStream = new FileInputStream(path);
                    try {
                        nativeModel = new TensorFlowInferenceInterface(modelStream);
                    } finally {
                        modelStream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (OutOfMemoryError ex){
                    ex.printStackTrace();
                }

            }
        }

        return nativeModel;
    }

    public MmsHelper getMmsHelper(Context context) {

        if(mmsHelper == null){
            synchronized (MmsHelper.class) {
                if(mmsHelper == null){
                    mmsHelper = new MmsHelper(context);
                }
            }
        }

        return mmsHelper;
    }

    /**
     * Before initSettings succeeds, this returns a fresh empty object each time, so properties
     * added to it are not kept.
     */
    public JsonObject getSettings(){

        if(settings == null){
            return new JsonObject();
        }

        return settings;
    }

    /**
     * The argument is stored in signalUnknown. The call also sets smsUnknown, so isSmsCapable
     * returns false from then on, whatever the value.
     */
    public void setSmsAllowed(boolean smsAllowed) {
        smsUnknown = true;
        signalUnknown = smsAllowed;
    }

    /**
     * The argument is stored in smsAllowed. The call also sets mmsUnknown, so isMmsCapable returns
     * false from then on, whatever the value.
     */
    public void setDataEnabled(boolean mmsAllowed) {
        mmsUnknown = true;
        smsAllowed = mmsAllowed;
    }

    public void setSendingDisabled(boolean disabled) {
        sendingDisabledSet = true;
        sendingDisabled = disabled;
    }

    public void setMessageLimit(int limit) {
        this.messageLimit = limit;
    }

    public int getMessageLimit() {
        return this.messageLimit;
    }

    public void setRecipients(ArrayList recipients){
        this.recipients = recipients;
    }

    /**
     * Never returns null. It loads from SharedPreferenceManager when an application context is available and
     * otherwise falls back to an empty list, which is then kept.
     */
    public ArrayList getRecipients(){

        if(this.recipients == null){
            if(AndroidApplicationBase.getAppContext() != null){
                this.recipients = SharedPreferenceManager.getInstance(AndroidApplicationBase.getAppContext()).loadRecipients();
            }

            if(this.recipients == null){
                this.recipients = new ArrayList();
            }
        }

        return this.recipients;
    }

    // The chat screen reads the recipients under this name.
    public ArrayList getTopContacts() {
        return getRecipients();
    }

    public LanguageDetector getSmsSender() {
        return smsSender;
    }

    public String getCountryCode(){
        return countryCode;
    }

    public MessagesFilterer getApiClient(){
        return apiClient;
    }

    public String getMmsTemplate(){
        return mmsTemplate;
    }

    /**
     * The code is a decimal string key such as "129". Any missing type, subtype or code, or a
     * parse failure, returns null instead of throwing.
     */
    public String getErrorMessage(String code, boolean isSMS, boolean isSpecific){

        try {

            // The table is parsed on the first lookup and reused afterwards. A parse failure
            // leaves it null, so the next call parses it again.
            if(errorCodeTable == null){
                final String json = "{\n" +
                        "\t\"SMS\": {\n" +
                        "\t\t\"Generic\": {\n" +
                        "\t\t\t\"1\": \"Message failed\",\n" +
                        "\t\t\t\"2\": \"No network signal\",\n" +
                        "\t\t\t\"3\": \"No PDU provider\",\n" +
                        "\t\t\t\"4\": \"Network service is currently unavailable\",\n" +
                        "\t\t\t\"5\": \"Sending limit exceeded\",\n" +
                        "\t\t\t\"6\": \"FDN is enabled and blocks outgoing message\",\n" +
                        "\t\t\t\"7\": \"Short code sending was denied\",\n" +
                        "\t\t\t\"8\": \"Short code sending is not allowed\"\n" +
                        "\t\t},\n" +
                        "\t\t\"Specific\": {\n" +
                        "\t\t\t\"1\": \"Phone number could not be reached\",\n" +
                        "\t\t\t\"8\": \"Service provider forbids transaction\",\n" +
                        "\t\t\t\"10\": \"Message service to recipient barred\",\n" +
                        "\t\t\t\"17\": \"Network failure\",\n" +
                        "\t\t\t\"21\": \"Message rejected by recipient\",\n" +
                        "\t\t\t\"22\": \"Network congestion\",\n" +
                        "\t\t\t\"27\": \"Recipient cannot be reached by network\",\n" +
                        "\t\t\t\"28\": \"Recipient could not be identified by network\",\n" +
                        "\t\t\t\"29\": \"Network error\",\n" +
                        "\t\t\t\"30\": \"Recipient could not be identified by network\",\n" +
                        "\t\t\t\"38\": \"Network is out of service\",\n" +
                        "\t\t\t\"41\": \"Network is temporarily out of service\",\n" +
                        "\t\t\t\"42\": \"Network congestion\",\n" +
                        "\t\t\t\"47\": \"Network resources are unavailable\",\n" +
                        "\t\t\t\"50\": \"Network service is not subscribed\",\n" +
                        "\t\t\t\"69\": \"Network service is unavailable\",\n" +
                        "\t\t\t\"81\": \"Invalid message reference\",\n" +
                        "\t\t\t\"95\": \"Invalid message\",\n" +
                        "\t\t\t\"96\": \"Invalid mandatory information\",\n" +
                        "\t\t\t\"97\": \"Message type is missing or not supported\",\n" +
                        "\t\t\t\"98\": \"Message is not compatible with SMS protocol\",\n" +
                        "\t\t\t\"99\": \"Message contains unsupported data\",\n" +
                        "\t\t\t\"111\": \"Message protocol error\",\n" +
                        "\t\t\t\"127\": \"Unspecified network error\",\n" +
                        "\t\t\t\"128\": \"Telematic interworking is not supported\",\n" +
                        "\t\t\t\"129\": \"Silent SMS are not supported\",\n" +
                        "\t\t\t\"130\": \"Message replacement is not possible\",\n" +
                        "\t\t\t\"143\": \"Unspecified TP-PID error\",\n" +
                        "\t\t\t\"144\": \"Data code scheme is not supported\",\n" +
                        "\t\t\t\"145\": \"Message class is not supported\",\n" +
                        "\t\t\t\"159\": \"Unspecified TP-DCS error\",\n" +
                        "\t\t\t\"160\": \"Command cannot be actioned\",\n" +
                        "\t\t\t\"161\": \"Command is unsupported\",\n" +
                        "\t\t\t\"175\": \"Unspecified TP command error\",\n" +
                        "\t\t\t\"176\": \"TPDU is not supported\",\n" +
                        "\t\t\t\"192\": \"SC busy\",\n" +
                        "\t\t\t\"193\": \"No SC subscription\",\n" +
                        "\t\t\t\"194\": \"SC system failure \",\n" +
                        "\t\t\t\"195\": \"Invalid SME address\",\n" +
                        "\t\t\t\"196\": \"Destination SME barred\",\n" +
                        "\t\t\t\"197\": \"Duplicate SM rejected\",\n" +
                        "\t\t\t\"198\": \"TP-VPF is not supported\",\n" +
                        "\t\t\t\"199\": \"TP-VP is not supported\",\n" +
                        "\t\t\t\"208\": \"D0 SIM SMS Storage full\",\n" +
                        "\t\t\t\"208\": \"Recipient SIM storage is full\",\n" +
                        "\t\t\t\"209\": \"No storage on recipient SIM card\",\n" +
                        "\t\t\t\"210\": \"Error in MS\",\n" +
                        "\t\t\t\"211\": \"Memory capacity exceeded\",\n" +
                        "\t\t\t\"212\": \"Sim application toolkit busy\",\n" +
                        "\t\t\t\"213\": \"SIM data download error\",\n" +
                        "\t\t\t\"255\": \"Unspecified error cause\",\n" +
                        "\t\t\t\"300\": \"ME failure\",\n" +
                        "\t\t\t\"301\": \"SMS service of ME reserved\",\n" +
                        "\t\t\t\"302\": \"Operation not allowed\",\n" +
                        "\t\t\t\"303\": \"Operation not supported\",\n" +
                        "\t\t\t\"304\": \"Invalid PDU mode parameter\",\n" +
                        "\t\t\t\"305\": \"Invalid text mode parameter\",\n" +
                        "\t\t\t\"310\": \"SIM not inserted\",\n" +
                        "\t\t\t\"311\": \"SIM PIN required\",\n" +
                        "\t\t\t\"312\": \"PH-SIM PIN required\",\n" +
                        "\t\t\t\"313\": \"SIM failure\",\n" +
                        "\t\t\t\"314\": \"SIM busy\",\n" +
                        "\t\t\t\"315\": \"SIM wrong\",\n" +
                        "\t\t\t\"316\": \"SIM PUK required\",\n" +
                        "\t\t\t\"317\": \"SIM PIN2 required\",\n" +
                        "\t\t\t\"318\": \"SIM PUK2 required\",\n" +
                        "\t\t\t\"320\": \"Memory failure\",\n" +
                        "\t\t\t\"321\": \"Invalid memory index\",\n" +
                        "\t\t\t\"322\": \"Memory full\",\n" +
                        "\t\t\t\"330\": \"SMSC address unknown\",\n" +
                        "\t\t\t\"331\": \"No network service\",\n" +
                        "\t\t\t\"332\": \"Network timeout\",\n" +
                        "\t\t\t\"340\": \"No +CNMA expected\",\n" +
                        "\t\t\t\"500\": \"Unknown error\",\n" +
                        "\t\t\t\"512\": \"User abort\",\n" +
                        "\t\t\t\"513\": \"Unable to store\",\n" +
                        "\t\t\t\"514\": \"Invalid status\",\n" +
                        "\t\t\t\"515\": \"Device busy or invalid character in string\",\n" +
                        "\t\t\t\"516\": \"Invalid length\",\n" +
                        "\t\t\t\"517\": \"Invalid character in PDU\",\n" +
                        "\t\t\t\"518\": \"Invalid parameter\",\n" +
                        "\t\t\t\"519\": \"Invalid length or character\",\n" +
                        "\t\t\t\"520\": \"Invalid character in text\",\n" +
                        "\t\t\t\"521\": \"Timer expired\",\n" +
                        "\t\t\t\"522\": \"Operation temporary not allowed\",\n" +
                        "\t\t\t\"532\": \"SIM not ready\",\n" +
                        "\t\t\t\"534\": \"Cell broadcast error unknown\",\n" +
                        "\t\t\t\"535\": \"Protocol stack busy\",\n" +
                        "\t\t\t\"538\": \"Invalid parameter\"\n" +
                        "\t\t}\n" +
                        "\t},\n" +
                        "\t\"MMS\": {\n" +
                        "\t\t\"Generic\": {\n" +
                        "\t\t\t\"1\": \"Message failed\",\n" +
                        "\t\t\t\"2\": \"Invalid APN\",\n" +
                        "\t\t\t\"3\": \"Unable to connect to MMS server\",\n" +
                        "\t\t\t\"4\": \"HTTP failure\",\n" +
                        "\t\t\t\"5\": \"Attachments size is too large.\",\n" +
                        "\t\t\t\"6\": \"Please retry\",\n" +
                        "\t\t\t\"7\": \"MMS configuration error\",\n" +
                        "\t\t\t\"8\": \"Data network is unavailable\"\n" +
                        "\t\t}, \n" +
                        "\t\t\"Specific\": {\n" +
                        "\t\t\t\"129\": \"Message failed\",\n" +
                        "\t\t\t\"130\": \"Service denied\",\n" +
                        "\t\t\t\"131\": \"Corrupted format\",\n" +
                        "\t\t\t\"132\": \"Unresolved address\",\n" +
                        "\t\t\t\"133\": \"Message not found\",\n" +
                        "\t\t\t\"134\": \"Network failed\",\n" +
                        "\t\t\t\"135\": \"Content not accepted\",\n" +
                        "\t\t\t\"136\": \"Unsupported message\",\n" +
                        "\t\t\t\"192\": \"Transient failure\",\n" +
                        "\t\t\t\"193\": \"Unresolved sending address\",\n" +
                        "\t\t\t\"194\": \"Message not found\",\n" +
                        "\t\t\t\"195\": \"Network failed\",\n" +
                        "\t\t\t\"196\": \"Message partial success\",\n" +
                        "\t\t\t\"224\": \"Permanent failure\",\n" +
                        "\t\t\t\"225\": \"Service denied\",\n" +
                        "\t\t\t\"226\": \"Corrupted format\",\n" +
                        "\t\t\t\"227\": \"Unresolved address\",\n" +
                        "\t\t\t\"228\": \"Message not found\",\n" +
                        "\t\t\t\"229\": \"Content not accepted\",\n" +
                        "\t\t\t\"230\": \"Reply-charging limitations not met\",\n" +
                        "\t\t\t\"231\": \"Reply-charging request not accepted\",\n" +
                        "\t\t\t\"232\": \"Reply-charging forwarding denied\",\n" +
                        "\t\t\t\"233\": \"Reply-charging not supported\",\n" +
                        "\t\t\t\"234\": \"Address hiding not supported\",\n" +
                        "\t\t\t\"235\": \"Lack of prepaid MMS\"\n" +
                        "\t\t}\n" +
                        "\t}\n" +
                        "}\n";

                errorCodeTable = (JsonObject) JsonParser.parseString(json);
            }

            // isSMS picks the top-level section and isSpecific picks the code list inside it. For
            // example, SMS with Specific and "1" selects "Phone number could not be reached".
            String messageType = isSMS ? "SMS" : "MMS";
            String subType = isSpecific ? "Specific" : "Generic";
            return errorCodeTable.getAsJsonObject(messageType).getAsJsonObject(subType).get(code).getAsString();

        }
        catch (Exception e){
            return null;
        }
    }



    public String forwardLookup(String key){
        return (String)forwardMap.get(key);
    }

    public String reverseLookup(String value){
        return (String)reverseMap.get(value);
    }

    /**
     * Writes both directions so a value can be looked up by its key and back. Both lookups return
     * null for an unknown entry.
     */
    public void putMapping(String key, String value) {
        forwardMap.put(key, value);
        reverseMap.put(value, key);
    }

    public int getMaxRetries(){
        return maxRetries;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public void setAutoDownloadMms(boolean autoDownload) {
        autoDownloadMms = autoDownload;
    }

    /**
     * Returns the stored URI and clears it, so a second call returns null.
     */
    public Uri getAttachmentUri(){
        final Uri uri = attachmentUri;
        this.attachmentUri = null;
        return uri;
    }

    public void setPendingMessages(List pendingMessages) {
        this.pendingMessages = pendingMessages;
    }

    /**
     * Returns the stored list and clears the field. The list itself is handed over, not copied
     * here.
     */
    public List getPendingMessages() {
        final List messages = pendingMessages;
        this.pendingMessages = null;
        return messages;
    }

    public void setPendingAddress(String pendingAddress) {
        this.pendingAddress = pendingAddress;
    }

    /**
     * Returns the stored address once and clears it.
     */
    public String getPendingAddress(){
        final String pendingAddress = this.pendingAddress;
        this.pendingAddress = null;
        return pendingAddress;
    }

    public int getSubscriptionId(){
        return subscriptionId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getMmsMessageId() {
        return mmsMessageId;
    }

    public void setMmsMessageId(String mmsMessageId) {
        this.mmsMessageId = mmsMessageId;
    }

    public String getMmsSubject() {
        return mmsSubject;
    }

    public int getMmsSize() {
        return mmsSize;
    }

    public String getSmsCenter() {
        return smsCenter;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale(){
        return this.locale;
    }

    /**
     * The value returned is the one set by setMmsProxy.
     */
    public String getWapUrl(){
        return mmsProxy;
    }

    public void setMmsProxy(String url) {
        mmsProxy = url;
    }

    public boolean isAutoDownloadMms() {
        return autoDownloadMms;
    }

    public int getSmsSegments () {

        return smsSegments;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMmsApn () {
        return mmsApn;
    }

    public void setMmsTemplate(String requestId){
        mmsTemplate = requestId;
    }

    public void setMaxRetries(int retries) {
        maxRetries = retries;
    }

    public int getRetryDelay (){
        return retryDelay;
    }

    public void setRetryDelay (int delay){
        retryDelay = delay;
    }

    public void setMmsSubject(String requestId) {
        mmsSubject = requestId;
    }

    public void setMmsApn(String mmsApn) {
        this.mmsApn = mmsApn;
    }

    /**
     * The field changes immediately, so getMmsSize reflects the new value before the save runs.
     */
    public void setMmsSize(final Context context, final int slot) {
        mmsSize = slot;
        StringUtils.runAsync(() -> saveSmsSlot(context, slot));
    }

    /**
     * As with setMmsSize, the in-memory value is updated before the save is queued.
     */
    public void setSmsSegments(final Context context, final int size) {
        smsSegments = size;
        StringUtils.runAsync(() -> saveMmsSlot(context, size));
    }

    /**
     * errorCode is assigned first, so getErrorCode returns the new code even before the Completable
     * has run.
     */
    public void setErrorCodeStored(final Context context, final int code) {
        errorCode = code;
        Completable.fromAction(() -> saveErrorCode(context, code)).subscribeOn(Schedulers.computation()).subscribe();
    }

    public void setSubject(String subject){
        this.subject = subject;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setErrorText(String errorText){
        this.errorText = errorText;
    }

    /**
     * A no-op until settings has been loaded.
     */
    public void setLongSetting(String key, long value){

        if(this.settings != null){
            this.settings.addProperty(key, value);
        }

    }

    public long getLastUpdate(){
        return this.lastUpdate;
    }

    /**
     * True if any of the three flags is set. Passing true to setSmsAllowed, setDataEnabled or
     * setSendingDisabled therefore blocks sending.
     */
    public boolean isSendingBlocked(){
        return signalUnknown || smsAllowed || sendingDisabled;
    }

    public boolean isBlurred(){
        return BlurLayout.isBlurringDisabled();
    }

    public boolean isSendingDisabled() {
        return sendingDisabled;
    }

    public boolean isMmsCapable(){
        return !mmsUnknown;
    }

    public boolean isSmsCapable(){
        return !smsUnknown;
    }

    public boolean isDataEnabled() {
        return smsAllowed;
    }

    /**
     * Returns true until setSendingDisabled is first called, whatever value that call passes.
     */
    public boolean isDataKnown(){
        return !sendingDisabledSet;
    }

    public void setParts(List parts){
        this.parts = parts;
    }

    public void setSmsCenter(String smsCenter) {
        this.smsCenter = smsCenter;
    }

    public void setBlurringDisabled(boolean disabled) {
        BlurLayout.setBlurringDisabled(disabled);
    }

    private int maxRetries;

    private AppServices(){

        // Empty strings rather than null, so these getters return non-null values before any
        // setter runs.
        this.smsCenter = "";
        this.mmsProxy = "";
        this.mmsApn = "";
        this.mmsTemplate = "";
        this.mmsSubject = "";
        this.mmsMessageId = "";
        this.active = false;
        this.mmsSize = 0;
        this.smsSegments = 0;
        this.errorCode = 0;
        this.subscriptionId = 0;
        // Stays 1 until loadPreferences overwrites it from SharedPreferenceManager.getFontSize().
        this.messageLimit = 1;
        smsSender = null;
        pendingSends = new ArrayList();
        failedIds = new ArrayList();
        this.pendingCount = 0;
        // Starts at -100 so the first nextRequestId() call returns -101.
        this.requestCounter = -100;
        this.forwardMap = new HashMap();
        this.reverseMap = new HashMap();
        this.recentItems = new ArrayList();
    }

    // Hands out negative ids from -101 down to -4999, then starts over.
    public int nextRequestId(){

        // The lock is a static object, so ids stay unique even if more than one instance ever
        // existed.
        synchronized(countLock) {
            // The check runs before the decrement, so -4999 is still handed out once. For example,
            // -4998 becomes -4999 and is returned; the next call sees -4999, resets to -100 and
            // returns -101.
            if(this.requestCounter <= -4999){
                this.requestCounter = -100;
            }
            this.requestCounter--;

            return this.requestCounter;
        }
    }

    public static AppServices getInstance() {
        return AppServices.InstanceHolder.INSTANCE;
    }

    private abstract static class InstanceHolder {
        /**
         * The JVM initializes this holder class on the first getInstance() call, so the private
         * constructor runs exactly once without explicit locking.
         */
        static volatile AppServices INSTANCE = new AppServices();
    }
}
