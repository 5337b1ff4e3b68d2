/*
 * Models one SMS or MMS message for the chat screen. It holds the message fields and derives the
 * display status, text, id, MIME type and sending type from them, and it converts to and from
 * Parcel, JSON and copy forms. The nested Preview, Media, Image, Audio and VCard classes are
 * copies of the same data made by the copy constructor, and cast() picks one through TargetClass()
 * from the URL and part contents. Every constructor calls registerBus(). For an undelivered
 * message this subscribes to a shared event stream whose QueuedEvents go to accept(), which swaps
 * ids, changes the type or adds parts, then posts status events; onEvent() applies the same rules
 * to AppEvents.
 */
package com.prirara.chat.sms.domain.entities.models;

import app.messaging.ChatThemeStore;

import io.reactivex.disposables.Disposable;

import io.reactivex.disposables.Disposables;

import org.greenrobot.eventbus.Subscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.DetectedNumber;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.analytics.EventBus;

import core.NetworkRestrictions;
import app.core.Utils;

import messaging.model.AudioMedia;
import messaging.model.Contact;
import messaging.model.ImageMedia;
import messaging.model.LinkPreview;
import messaging.model.LinkPreviewMessage;
import messaging.model.MediaMessage;
import messaging.model.Message2;
import messaging.model.VideoMedia;

import org.greenrobot.eventbus.ThreadMode;

import app.utils.Logger;
import app.utils.RetryLogManager;

import event.AppEvent;
import event.QueuedEvent;

import app.util.DateUtils2;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Implements Parcelable, so the write order in writeToParcel and the read order in the Parcel
 * constructor must stay identical field by field. It also implements LinkPreviewMessage, whose
 * overrides below supply status, text, user, preview and network flags.
 */
public class MessageModel implements Parcelable, LinkPreviewMessage {
    private static final String TAG = "MessageModel";
    /**
     * Parcelable factory. It delegates to the protected Parcel constructor, so each object it
     * rebuilds also calls registerBus() and logs when the thread id is -1.
     */
    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };
    /**
     * -1 means no thread is known yet: isThreadDefined() then returns false, and the copy, Parcel
     * and JSON paths print a stack trace for it.
     */
    private long threadId = -1;
    private int messageId = -1;
    private long date;
    private long dateSent;
    private boolean delivered;
    private String senderNumber;
    private String smsBody;
    private String personName;
    private String contactImage;
    private String contactId;
    /**
     * Cached string id built lazily by getId(). The event handlers set it to null whenever
     * messageId is replaced, so the next getId() rebuilds it from the new state.
     */
    private String mId;
    /**
     * Holds a Telephony.Sms MESSAGE_TYPE_* value; getStatus(), isInbound() and the Contact
     * returned by getUser() branch on it.
     */
    private int mMessageType;
    /**
     * -1 until a subscription is set from JSON, a Parcel, a copy or an UPDATE_MESSAGE event;
     * getSimSlot() returns it unchanged.
     */
    private int mSubscriptionId = -1;
    private int index;
    private int adapterPosition;
    private boolean isUnread;
    private boolean isMms;
    private boolean isSpam;
    private boolean isLinkPreviewEnabled;
    private boolean scheduled;
    /**
     * Creation time of a scheduled message; getCreatedAt() uses it instead of date only when
     * scheduled is true and this value is above zero.
     */
    private long setupTime;
    /**
     * Part list read by the text, media and id lookups. The one-argument copy constructor passes
     * the source's own list, so parts added through a copy also appear in the original.
     */
    protected ArrayList<MmsModel> mmsParts;
    private boolean dateHidden;
    /**
     * Cache for Audio.getDuration(). It is written to and read from a Parcel but not carried over
     * by the copy constructor.
     */
    protected String mAudioDuration;
    /**
     * When true, isTileUrl() returns false even for a shortened link.
     */
    private boolean noTileUrl=false;
    private boolean tutorialShown;
    private long lastDelivered;
    private long lastRead;
    /**
     * Zero means no colour resource is set. setSenderNumber() fills it in the background, and the
     * anonymous Contact's updateAvatar() resolves it with ContextCompat.getColor().
     */
    private int coloResource=0;
    private boolean group;
    private boolean isSentAsGroup;
    private int inboxType = 0;
    private Message2.MagicCardState magicCardStatus = Message2.MagicCardState.NO_MC;
    /**
     * The copy constructor assigns this same list object to the copy, so both messages see later
     * edits to the contacts.
     */
    private ArrayList<ContactModel> mContactModels = new ArrayList<>();
    private ArrayList<DetectedNumber> detectedNumbers;
    private View cardView;
    private boolean shouldReload;
    /**
     * Can only be switched on, through setIsLastOfBatch(); nothing in this class resets it to
     * false.
     */
    private boolean isLastOfBatch = false;
    public void setIsLastOfBatch() {
        this.isLastOfBatch = true;
    }

    @Override
    public int getSimSlot() {
        // Returns the subscription id itself, -1 when none was set; no mapping to another index
        // happens here.
        return mSubscriptionId;
    }


    /**
     * Link-preview form of a message. Every getter and setter reads or writes this object's
     * messagePreview. The copy constructor builds a new MessagePreview instance, so setters here
     * do not change the instance held by the source message.
     */
    public static class Preview extends MessageModel implements LinkPreview {
        public Preview(MessageModel message) {
            super(message);
        }

        @Override
        public String getPreviewUrl() {
            return messagePreview.url;
        }

        @Override
        public void setPreviewUrl(String url) {
            messagePreview.url = url;
        }

        @Override
        public String getPreviewTitle() {
            return messagePreview.title;
        }

        @Override
        public void setPreviewTitle(String title) {
            messagePreview.title = title;
        }

        @Override
        public String getPreviewDescription() {
            return messagePreview.description;
        }

        @Override
        public void setPreviewDescription(String description) {
            messagePreview.description = description;
        }

        @Override
        public String getPreviewDomain() {
            return messagePreview.domain;
        }

        @Override
        public void setPreviewDomain(String domain) {
            messagePreview.domain = domain;
        }

        @Override
        public String getPreviewThumbnailUrl() {
            return messagePreview.thumbnailImageUrl;
        }

        @Override
        public void setPreviewThumbnailUrl(String thumbnailUrl) {
            messagePreview.thumbnailImageUrl = thumbnailUrl;
        }

        @Override
        public String getPreviewThumbnailCachePath() {
            return messagePreview.thumbnailImagePath;
        }

        @Override
        @SuppressLint("CheckResult")
        public void setPreviewThumbnailCache(Context context, Drawable drawable, Runnable callBack) {
            // Drawable reports -1 for a missing intrinsic size, and that value is stored as is.
            int height = drawable.getIntrinsicHeight();
            int width = drawable.getIntrinsicWidth();
            messagePreview.thumbnailImageHeight=height;
            messagePreview.thumbnailImageWidth=width;
            // Storage key made from thread, message id and date, for example thread 12, message 34
            // and date 1000 give "12/34_1000".
            String key = getThreadId()+"/"+getMessageId()+"_"+ getDate();
            // The save runs on the io scheduler and the result arrives on the main thread. On
            // success the returned path is stored and callBack runs; on failure the error is only
            // logged and callBack is never called.
            ChatThemeStore.saveDrawable(context, key, drawable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(path->{
                        messagePreview.thumbnailImagePath=(String) path;
                        callBack.run();
                    }, throwable -> Logger.logInfo(TAG, "thumbnail save failed: " + throwable));

        }

        @Override
        public boolean getIsPreviewThumbnailRectangle() {
            return messagePreview.isPreviewThumbnailRectangle;
        }

        @Override
        public void setIsPreviewThumbnailRectangle(boolean isRectangle) {
            messagePreview.isPreviewThumbnailRectangle=isRectangle;
        }

        @Override
        public boolean getIsPreviewThumbnailLogo() {
            return messagePreview.isPreviewThumbnailLogo;
        }

        @Override
        public void setIsPreviewThumbnailLogo(boolean isLogo) {
            messagePreview.isPreviewThumbnailLogo=isLogo;
        }

        @Override
        public int getPreviewThumbnailHeight() {
            return messagePreview.thumbnailImageHeight;
        }

        @Override
        public int getPreviewThumbnailWidth() {
            return messagePreview.thumbnailImageWidth;
        }

        @Override
        public void setPreviewThumbnailSize(int width, int height) {
            messagePreview.thumbnailImageWidth=width;
            messagePreview.thumbnailImageHeight=height;
        }

        @Override
        public void setPreviewState(Message2.PreviewState state) {
            messagePreview.previewLoadState=state;
        }

        @Override
        public Message2.PreviewState getPreviewState() {
            return messagePreview.previewLoadState;
        }

        /**
         * Casts the argument to PreviewEntry, so any other type throws ClassCastException. It
         * copies every preview field, including the load state, into this object's messagePreview.
         */
        public void setPreview(Object preview) {
            PreviewEntry previewEntry=(PreviewEntry) preview;
            messagePreview.url=previewEntry.url;
            messagePreview.title=previewEntry.title;
            messagePreview.description=previewEntry.description;
            messagePreview.thumbnailImageUrl=previewEntry.imageUrl;
            messagePreview.thumbnailImageHeight=previewEntry.imageHeight;
            messagePreview.thumbnailImageWidth=previewEntry.imageWidth;
            messagePreview.thumbnailImagePath=previewEntry.imagePath;
            messagePreview.isPreviewThumbnailLogo=previewEntry.isImageLogo;
            messagePreview.isPreviewThumbnailRectangle=previewEntry.isImageRectangle;
            messagePreview.domain=previewEntry.domain;
            messagePreview.previewLoadState=previewEntry.loadState;
        }
        /**
         * Builds a fresh PreviewEntry from this message; getPreview() returns the same kind of new
         * entry on each call.
         */
        public PreviewEntry toPreviewEntry() {
            return new PreviewEntry(this);
        }

        public Object getPreview() {
            return toPreviewEntry();
        }

        /*
        * unsafe cast to this preview type message
        * */
        public Preview from(Object previewMessage){
            // Writes the entry's fields into this instance through setPreview() and returns this
            // same object, not a new one.
            setPreview(previewMessage);
            return this;
        }

    }
    /**
     * Media form of an MMS message. The one-argument constructor keeps the source's part list, and
     * the two-argument one uses a new list holding only the given part, or an empty list when that
     * part is null.
     */
    public static class Media extends MessageModel implements MediaMessage {
        public Media(MessageModel message) {
            super(message);
        }

        public Media(MessageModel message, MmsModel part) {
            super(message, part);
        }

        @Override
        public String getMediaUrl() {
            // Looks only at the first part. It returns that part's content URI when its MIME type
            // is a vCard or does not contain "text". For example, parts ["text/plain",
            // "image/jpeg"] give null here.
            if (isMms()) {
                if (mmsParts != null && mmsParts.size() > 0) {
                    MmsModel mmsVal = mmsParts.get(0);
                    if (mmsVal != null && mmsVal.getMimeType() != null) {
                        if (mmsVal.getMimeType().toLowerCase().equals("text/x-vcard")
                                || !mmsVal.getMimeType().contains("text")) {
                            return mmsVal.getContentUri();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public String getMediaId() {
            // Unlike getMediaUrl(), this scans every part and returns the content id of the first
            // vCard or non-text part. Parts ["text/plain", "image/png"] return the image's id. It
            // expects mmsParts to be non-null whenever isMms is true.
            if (isMms()) {
                for (MmsModel mmsVal : mmsParts) {
                    if (mmsVal.getMimeType() != null) {
                        if (mmsVal.getMimeType().equalsIgnoreCase("text/x-vCard")
                                || !mmsVal.getMimeType().contains("text")) {
                            return mmsVal.getContentId();
                        }
                    }
                }
            }
            return null;
        }
    }
    /**
     * Image form of a message. imageHeight is not copied by the copy constructor and not
     * parcelled, so each new Image starts at 0 until setImageHeight() is called.
     */
    public static class Image extends Media implements ImageMedia {
        public Image(MessageModel message) {
            super(message);
        }

        @Override
        public int getImageHeight() {
            return imageHeight;
        }

        @Override
        public void setImageHeight(int height) {
            imageHeight=height;
        }
    }

    public static class Audio extends Media implements AudioMedia{
        public Audio(MessageModel message) {
            super(message);
        }

        @Override
        public String getDuration(Context context) {
            // Takes the first part whose MIME type contains "audio". Its duration is computed once
            // through Utils.getVideoDuration on the part's URI and kept in mAudioDuration, so
            // later calls return the cached string whatever context they pass.
            if (isMms()) {
                for (MmsModel mmsVal : mmsParts) {
                    if (mmsVal.getMimeType() != null
                            && mmsVal.getMimeType().contains("audio")) {
                        if (mAudioDuration == null)
                            mAudioDuration = Utils.getVideoDuration(
                                    context,
                                    mmsVal.getContentUri());
                        return mAudioDuration;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Adds no members of its own; all behaviour comes from Media.
     */
    public static class VCard extends Media implements VideoMedia{
        public VCard(MessageModel message) {
            super(message);
        }
    }

    /**
     * Checks run in this order: a preview URL already present, or URL text found by containsUrl(),
     * gives Preview. Otherwise a single-part MMS goes to Image, Audio, VCard or plain Media.
     * Anything else, such as a two-part MMS, stays MessageModel. For example, one "image/png" part
     * with no URL gives Image.class. The result is always a Class object, returned through the
     * generic type.
     */
    public <T> T TargetClass() {
        if (messagePreview.url != null || this.containsUrl()) {
            return (T) Preview.class;
        }else if (isMms && mmsParts.size()==1){
            if (this instanceof Image || isImage() || isVideo()){
                return (T) Image.class;
            }else if (this instanceof Audio || isAudio()){
                return (T) Audio.class;
            }else if (this instanceof VCard || isVCard()){
                return (T) VCard.class;
            }
            return (T) Media.class;
        }
        return (T) MessageModel.class;
    }
    /**
     * Maps the class chosen by TargetClass() to the matching toX() method. Each toX() returns this
     * when the object is already that subclass and otherwise builds a new copy, which registers
     * its own event subscription.
     */
    public MessageModel cast(){
        Class clobj= (Class) TargetClass();
        if (clobj.equals(Preview.class)){
            return toPreview();
        }else if (clobj.equals(Image.class)){
            return toImage();
        }else if (clobj.equals(Audio.class)){
            return toAudio();
        }else if (clobj.equals(VCard.class)){
            return toVCard();
        }else if (clobj.equals(Media.class)){
            return toMedia();
        }
        return this;
    }

    /**
     * Same pattern as the other toX() methods: this object is reused if it already has the target
     * type, otherwise it is copied through the one-argument copy constructor, which shares the
     * part list.
     */
    public Preview toPreview() {
        if (this instanceof Preview) {
            return (Preview) this;
        } else {
            return new Preview(this);
        }
    }

    public Image toImage() {
        if (this instanceof Image) {
            return (Image) this;
        } else {
            return new Image(this);
        }
    }

    public Media toMedia() {
        if (this instanceof Media) {
            return (Media) this;
        } else {
            return new Media(this);
        }
    }

    public VCard toVCard() {
        if (this instanceof VCard) {
            return (VCard) this;
        } else {
            return new VCard(this);
        }
    }

    public Audio toAudio() {
        if (this instanceof Audio) {
            return (Audio) this;
        } else {
            return new Audio(this);
        }
    }

    /**
     * Receives the previous value of scheduled when a scheduled-send event swaps the message id,
     * so callers can still tell that the message started out scheduled.
     */
    private boolean wasScheduled=false;

    public boolean wasScheduled() {
        return wasScheduled;
    }

    public void setWasScheduled(boolean wasScheduled) {
        this.wasScheduled = wasScheduled;
    }


    /**
     * Cached by getSendingType(), which fills it once from isMms, the recipient flag and
     * isSentAsGroup.
     */
    public enum SendingType{
        UNKNOWN, SMS, MMS, MULTIPLE_SMS, MULTIPLE_MMS, GROUP_MMS
    }
    /**
     * Time at which IN_PROGRESS was first shown for an outbox message. For 400 ms after it,
     * getStatus() keeps returning IN_PROGRESS, and every non-outbox type sets it back to 0.
     */
    private long loaderShown;
    /**
     * Set through isDelayed(); in the outbox branch of getStatus() it counts like scheduled and
     * gives SCHEDULED.
     */
    private boolean mIsDelayed;
    private Message2.MessageStatus mCurrentDisplayedStatus;
    private final ArrayList<String> skippedMms = new ArrayList<>();
    /**
     * Makes sure getStatus() posts UPDATE_MESSAGE_AFTER_DELAY once, and enables the stamping of
     * loaderShown.
     */
    private boolean timerAdded;
    private long lastThreadOpen;
    /**
     * UPDATE_MESSAGE events match when their message id equals either messageId or this value.
     */
    private int baseId;
    protected int imageHeight;
    /**
     * Cache for getLocalDateTime(), filled from date on first use.
     */
    private LocalDate localDateTime;
    private ContactModel referringContact;
    /**
     * messageId from before the last scheduled-send id swap in onEvent() or accept().
     */
    private int oldId;
    protected MessagePreview messagePreview=new MessagePreview();
    private boolean sharedLocation;
    private long lastAnalyzed;
    private boolean bulkSms;
    private boolean isLinkPreviewPlaceHolderEnabled;
    private SendingType mSendingType=SendingType.UNKNOWN;
    /**
     * Starts as an empty Disposable, so unregisterBus() can be called before any subscription
     * exists.
     */
    private Disposable mRxBusObservable = Disposables.empty();

    /**
     * Subscribes only while delivered is false. Each item on the stream is cast to QueuedEvent and
     * passed to accept(). The copy constructor copies delivered before calling this, so copies of
     * delivered messages do not subscribe.
     */
    public void registerBus() {
        if (!isDelivered()){
            mRxBusObservable = EventBus.getInstance().events()
                    .subscribe(object -> {
                        QueuedEvent event = (QueuedEvent) object;
                        accept(event);
                    });
        }

    }

    @Deprecated
    public void unregisterBus() {
        // Disposes the current subscription through app.util.Disposables.disposeQuietly.
        app.util.Disposables.disposeQuietly(mRxBusObservable);
    }

    public int getBaseId() {
        return baseId;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent e) {
        AppEvent.AppEventType type = e.getType();
        switch (type) {
            case UPDATE_MESSAGE:
                if (e.getPayload() != null && e.getPayload() instanceof MessageModel) {
                    MessageModel mEntry = (MessageModel) e.getPayload();
                    // Matching on baseId as well lets an update keyed by an earlier id still reach
                    // this message.
                    if (messageId == mEntry.messageId || baseId == mEntry.messageId) {
                        RetryLogManager.getInstance().notifyRetryLog("Event.EventType.UPDATE_MESSAGE received in MessageModel id: " + messageId + " base id: " + baseId, null);
                        setMessageType(mEntry.getMessageType());
                        setSubscriptionId(mEntry.getSubscriptionId());
                        AppEvent event = new AppEvent(this, AppEvent.AppEventType.OUTGOING_MESSAGE_STATUS);
                        Utils.postStatusEvent(event);
                        RetryLogManager.getInstance().notifyRetryLog("Event.EventType.OUTGOING_MESSAGE_STATUS posted from MessageModel id: " + messageId + " base id: " + baseId, null);
                    }
                } else if (e.getPayload() != null && e.getPayload() instanceof HashMap) {
                    Map<String, Object> payload = (HashMap<String, Object>) e.getPayload();
                    if (payload.containsKey("message") && payload.containsKey("msg_id")) {
                        Object item = payload.get("message");
                        Object msgIdObj = payload.get("msg_id");
                        if (msgIdObj instanceof Integer && item instanceof MessageModel) {
                            Integer msgId = (Integer) msgIdObj;
                            MessageModel message = (MessageModel) item;
                            if (messageId == message.messageId) {
                                // oldId must be saved before messageId is overwritten, and
                                // wasScheduled before scheduled is cleared. mId is set to null so
                                // getId() rebuilds it from the new id.
                                oldId = messageId;
                                mId=null;
                                messageId = msgId;
                                wasScheduled=scheduled;
                                scheduled = false;
                                AppEvent event = new AppEvent(this, AppEvent.AppEventType.SCHEDULED_MESSAGE_SENT);
                                Utils.postStatusEvent(event);
                            }
                        }
                    }
                }
                break;
            case MMS_LIMIT_EXCEEDED:
                if (e.getPayload() != null && e.getPayload() instanceof MessageModel) {
                    MessageModel mEntry = (MessageModel) e.getPayload();
                    // Matches through equals(), that is by equal non-null getId() values or by
                    // identity, not by the raw messageId.
                    if (this.equals(mEntry)) {
                        setMessageType(mEntry.getMessageType());
                        AppEvent event = new AppEvent(this, AppEvent.AppEventType.OUTGOING_MESSAGE_STATUS);
                        Utils.postStatusEvent(event);
                    }
                }
                break;
            case SMS_CONVERTED_TO_MMS:
                if (e.getPayload() != null && e.getPayload() instanceof HashMap) {
                    Map<String, Object> payload = (HashMap<String, Object>) e.getPayload();
                    if (payload.containsKey("message") && payload.containsKey("msg_id")) {
                        Object item = payload.get("message");
                        Object msgIdObj = payload.get("msg_id");
                        if (msgIdObj instanceof Integer && item instanceof MessageModel) {
                            Integer msgId = (Integer) msgIdObj;
                            MessageModel message = (MessageModel) item;
                            if (messageId == message.messageId) {
                                mId=null;
                                messageId = msgId;
                                isMms = true;
                                MmsModel model = new MmsModel();
                                model.setContentText(smsBody);
                                model.setMimeType("text/plain");
                                model.setContentUri("text://" + System.currentTimeMillis());
                                addMmsPart(model);
                                AppEvent event = new AppEvent(this, AppEvent.AppEventType.OUTGOING_MESSAGE_STATUS);
                                Utils.postStatusEvent(event);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends to mmsParts, so the list must not be null. Converted SMS text parts therefore go
     * after any existing parts.
     */
    public void addMmsPart(MmsModel model){
        mmsParts.add(model);
    }

    /**
     * Inserts at the given index; getMessageModel uses index 0 to put the plain-text part first.
     */
    public void addMmsPart(int position, MmsModel model){
        mmsParts.add(position, model);
    }

    /**
     * Handler for QueuedEvents delivered through registerBus(). It applies the same id swap, type
     * update and SMS-to-MMS conversion as onEvent(), without the retry logging.
     */
    public void accept(QueuedEvent event) {
        switch (event.type) {
            case UPDATE_MESSAGE:
                if (event.payload != null && event.payload instanceof MessageModel) {
                    MessageModel mEntry = (MessageModel) event.payload;
                    if (messageId == mEntry.messageId || baseId == mEntry.messageId) {
                        setMessageType(mEntry.getMessageType());
                        setSubscriptionId(mEntry.getSubscriptionId());
                        AppEvent e = new AppEvent(this, AppEvent.AppEventType.OUTGOING_MESSAGE_STATUS);
                        Utils.postStatusEvent(e);
                    }
                } else if (event.payload != null && event.payload instanceof HashMap) {
                    Map<String, Object> payload = (HashMap<String, Object>) event.payload;
                    if (payload.containsKey("message") && payload.containsKey("msg_id")) {
                        Object item = payload.get("message");
                        Object msgIdObj = payload.get("msg_id");
                        if (msgIdObj instanceof Integer && item instanceof MessageModel) {
                            Integer msgId = (Integer) msgIdObj;
                            MessageModel message = (MessageModel) item;
                            if (messageId == message.messageId) {
                                // As in onEvent, the cached id is cleared and scheduled is reset
                                // after wasScheduled is copied.
                                oldId = messageId;
                                mId=null;
                                messageId = msgId;
                                wasScheduled=scheduled;
                                scheduled = false;
                                AppEvent e = new AppEvent(this, AppEvent.AppEventType.SCHEDULED_MESSAGE_SENT);
                                Utils.postStatusEvent(e);
                            }
                        }
                    }
                }
                break;
            case MMS_LIMIT_EXCEEDED:
                if (event.payload != null && event.payload instanceof MessageModel) {
                    MessageModel mEntry = (MessageModel) event.payload;
                    if (this.equals(mEntry)) {
                        setMessageType(mEntry.getMessageType());
                        AppEvent e = new AppEvent(this, AppEvent.AppEventType.OUTGOING_MESSAGE_STATUS);
                        Utils.postStatusEvent(e);
                    }
                }
                break;
            case SMS_CONVERTED_TO_MMS:
                if (event.payload != null && event.payload instanceof HashMap) {
                    Map<String, Object> payload = (HashMap<String, Object>) event.payload;
                    if (payload.containsKey("message") && payload.containsKey("msg_id")) {
                        Object item = payload.get("message");
                        Object msgIdObj = payload.get("msg_id");
                        if (msgIdObj instanceof Integer && item instanceof MessageModel) {
                            Integer msgId = (Integer) msgIdObj;
                            MessageModel message = (MessageModel) item;
                            if (messageId == message.messageId) {
                                mId=null;
                                messageId = msgId;
                                isMms=true;
                                MmsModel model=new MmsModel();
                                model.setContentText(smsBody);
                                model.setMimeType("text/plain");
                                model.setContentUri("text://"+System.currentTimeMillis());
                                addMmsPart(model);
                                AppEvent e = new AppEvent(this, AppEvent.AppEventType.OUTGOING_MESSAGE_STATUS);
                                Utils.postStatusEvent(e);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two messages are equal when this one's getId() is non-null and equals the other's; for
     * example two copies of SMS 7 both give "7". Otherwise it falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MessageModel) {
            MessageModel other = (MessageModel) o;
            if (getId() != null && getId().equals(other.getId())) {
                return true;
            }
        }
        return super.equals(o);
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * Raw stored state; the Context overload below may replace it with NO_MC.
     */
    public Message2.MagicCardState getMagicCardStatus() {
        return magicCardStatus;
    }

    @Override
    public Message2.MagicCardState getMagicCardStatus(Context context) {
        // && binds tighter than ||. The raw state is returned when it is neither DEFAULT nor
        // MC_LOCAL, when threadId is -200, or when Utils.shouldHideMagicCards is false. For
        // example, DEFAULT on thread 5 with hiding on gives NO_MC.
        if (magicCardStatus != Message2.MagicCardState.DEFAULT && magicCardStatus != Message2.MagicCardState.MC_LOCAL
                || threadId == -200 || !Utils.shouldHideMagicCards(context)) {
            return magicCardStatus;
        }
        return Message2.MagicCardState.NO_MC;
    }

    public void setMagicCardStatus(Message2.MagicCardState magicCardStatus) {
        this.magicCardStatus = magicCardStatus;
    }

    /**
     * Always false here, whatever the stored magic card state.
     */
    public boolean hasMagicCards() {
        return false;
    }

    public boolean containsUrl(){
        // True when Utils.hasFromNumber accepts the text and Utils.isShortenedLink does not. A
        // text that makes isTileUrl() true therefore never makes this true.
        return Utils.hasFromNumber(getText()) && !Utils.isShortenedLink(getText());
    }

    @Override
    public boolean isTileUrl() {
        // True for a shortened link unless setNoTileUrl(true) was called.
        return Utils.isShortenedLink(getText())&&!noTileUrl;
    }

    public String getSenderFirstLetter() {
        // Returns null when the name is missing, blank or equal to the sender number, so the
        // avatar gets no initial; otherwise it returns Utils.capitalizeFirst of the full name.
        if (personName == null || personName.equals(senderNumber)
                || personName.trim().isEmpty()) return null;
        return Utils.capitalizeFirst(personName);
    }

    public void setPosition(int position) {
        this.adapterPosition = position;
    }

    public boolean hasAudioPart() {
        // Only Media subclasses can answer true, so a plain MessageModel with an audio part still
        // returns false; it reads the MIME type through getMimeType().
        return hasMmsPart() && this instanceof Media && ((Media)this).getMimeType().contains("audio");
    }

    public boolean isDelivered() {
        return delivered;
    }

    protected boolean hasMmsPart() {
        return isMms && mmsParts != null && mmsParts.size() > 0;
    }

    public boolean isLastOfBatch() {
        return isLastOfBatch;
    }

    public List<String> getRecipientsAsStringList() {
        return ContactModel.getRecipientsAsStringList(mContactModels);
    }

    public boolean shouldReload() {
        return this.shouldReload;
    }

    /**
     * Relies on getSendingType(), whose value is fixed by the first call, so the flag passed here
     * matters only before that first call.
     */
    public boolean isGroupMms(boolean multiple) {
        return getSendingType(multiple) == SendingType.GROUP_MMS;
    }

    @Override
    public String getId() {
        // Built once and cached. An SMS uses its message id as text, for example 42 gives "42". An
        // MMS prefers its first text part's URI, then the first part's URI when that part is a
        // vCard or not text. If neither applies, mId stays null and the next call tries again.
        if (mId==null){
            if (!isMms) mId=""+getMessageId();
            else {
                MmsModel textPart = getTextPart();
                if(textPart == null) {
                    if (isMms()) {
                        if (mmsParts != null && mmsParts.size() > 0) {
                            MmsModel mmsVal = mmsParts.get(0);
                            if (mmsVal != null && mmsVal.getMimeType() != null) {
                                if (mmsVal.getMimeType().toLowerCase().equals("text/x-vcard")
                                        || !mmsVal.getMimeType().contains("text")) {
                                    mId=mmsVal.getContentUri();
                                    return mId;
                                }
                            }
                        }
                    }
                }else {
                    mId=textPart.getContentUri();
                    return mId;
                }
            }
        }
        return mId;
    }

    public void hideDate(boolean hidden) {
        dateHidden=hidden;
    }

    @Override
    public boolean isBulkSms() {
        return bulkSms;
    }

    public void setBulkSms(boolean bulkSms) {
        this.bulkSms = bulkSms;
    }

    public int getColorResource(){
        return coloResource;
    }

    public long getLastRead() {
        return lastRead;
    }

    public long getLastDelivered() {
        return lastDelivered;
    }

    @Override
    public Message2.MessageStatus getStatus() {
        Message2.MessageStatus status;
        // Keeps the loader visible for at least 400 ms after loaderShown was stamped, whatever the
        // message type is now.
        if (System.currentTimeMillis() - loaderShown < 400){
            status = Message2.MessageStatus.IN_PROGRESS;
        }else {
            switch (mMessageType) {
                // Sent messages: READ when lastRead is at or after date. A delivery at or after
                // date counts as READ if the thread was opened after date. For example, date 1000,
                // delivered 1200 and thread opened 1500 give READ; opened at 900 gives DELIVERED.
                case Telephony.Sms.MESSAGE_TYPE_SENT:
                    loaderShown =0;
                    if (lastRead >= date) status = Message2.MessageStatus.READ;
                    else if (lastDelivered >= date) {
                        if (lastThreadOpen>date){
                            status = Message2.MessageStatus.READ;
                        }else status = Message2.MessageStatus.DELIVERED;
                    } else if (isDelivered()) {
                        status = Message2.MessageStatus.DELIVERED;
                    } else status = Message2.MessageStatus.SENT;
                    break;
                case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
                    // Scheduled or delayed outbox messages report SCHEDULED before any timing
                    // check.
                    if (scheduled||mIsDelayed){
                        status=Message2.MessageStatus.SCHEDULED;
                    }else {
                        // outgoing messages still pending after this long are flagged
                        long differenceThreshold = isMms?90000:60000;
                        if (System.currentTimeMillis() - getStatusUpdatedTime() > differenceThreshold) {
                            status = Message2.MessageStatus.ALERT;
                        } else if (System.currentTimeMillis() - date < 500) {
                            if (!timerAdded){
                                AppEvent appEvent = new AppEvent(this, AppEvent.AppEventType.UPDATE_MESSAGE_AFTER_DELAY);
                                Utils.postStatusEvent(appEvent);
                            }
                            timerAdded=true;
                            status = Message2.MessageStatus.PENDING;
                        } else {
                            // The first IN_PROGRESS after that delay stamps loaderShown, which
                            // starts the 400 ms hold at the top of this method.
                            if (loaderShown==0&& timerAdded){
                                loaderShown=System.currentTimeMillis();
                            }
                            status = Message2.MessageStatus.IN_PROGRESS;
                        }
                    }
                    break;
                case Telephony.Sms.MESSAGE_TYPE_DRAFT:
                    loaderShown =0;
                    // Drafts are shown as RETRYING, failures as FAILED, and any other type,
                    // inbound included, as SENT.
                    status = Message2.MessageStatus.RETRYING;
                    break;
                case Telephony.Sms.MESSAGE_TYPE_FAILED:
                    loaderShown =0;
                    status = Message2.MessageStatus.FAILED;
                    break;
                default:
                    loaderShown =0;
                    status = Message2.MessageStatus.SENT;
                    break;
            }
        }
        // Remembered so getCurrentDisplayedStatus() returns the last computed status without
        // computing it again.
        this.mCurrentDisplayedStatus = status;
        return status;
    }

    public String formattedValue() {
        return getText();
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Message2.MessageStatus getCurrentDisplayedStatus() {
        return mCurrentDisplayedStatus;
    }

    public void setLastAnalyzed(long lastAnalyzed) {
        this.lastAnalyzed = lastAnalyzed;
    }

    public long getLastAnalyzed() {
        return lastAnalyzed;
    }

    /**
     * Converted once from date through DateUtils2.toLocalDate; a later setDate() does not clear
     * this cache.
     */
    public LocalDate getLocalDateTime() {
        if (localDateTime == null) {
            localDateTime = DateUtils2.toLocalDate(date);
        }
        return localDateTime;
    }

    private boolean messageDeleted;

    /**
     * Package-level static readers used by the anonymous Contact in getUser().
     */
    static int colorResourceOf(MessageModel m) {
        return m.coloResource;
    }

    static String contactImageOf(MessageModel m) {
        return m.contactImage;
    }

    public void setNoTileUrl(boolean noTileUrl) {
        this.noTileUrl = noTileUrl;
    }

    static boolean isGroupOf(MessageModel m) {
        return m.group;
    }

    /**
     * Only the -1 default and other negative ids count as undefined; 0 counts as defined.
     */
    public boolean isThreadDefined() {
        return (threadId > -1);
    }

    public void setMessageDeleted(boolean deleted) {
        messageDeleted=deleted;
    }

    public boolean getMessageDeleted() {
        return messageDeleted;
    }

    static String personNameOf(MessageModel m) {
        return m.personName;
    }

    static ContactModel referringContactOf(MessageModel m) {
        return m.referringContact;
    }

    static String senderNumberOf(MessageModel m) {
        return m.senderNumber;
    }

    /**
     * First part whose MIME type contains "text" and is not a vCard. For example, "text/plain"
     * matches and "text/x-vcard" does not. The "text" check is case-sensitive, while the vCard
     * check is not.
     */
    public MmsModel getTextPart(){
        if (isMms()) {
            if (mmsParts != null && mmsParts.size() > 0) {
                for (MmsModel mmsVal : mmsParts) {
                    if (mmsVal != null && mmsVal.getMimeType() != null) {
                        if (!mmsVal.getMimeType().equalsIgnoreCase("text/x-vCard")
                                && mmsVal.getMimeType().contains("text")) {
                            return mmsVal;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Thread and message id joined by an underscore, for example "12_34".
     */
    public String getPreviewId(){
        return threadId+"_"+messageId;
    }

    public boolean isInbound() {
        return getMessageType() == Telephony.Sms.MESSAGE_TYPE_INBOX;
    }

    @Override
    public boolean isApnSettingsGood() {
        // SMS always passes; an MMS passes only when NetworkRestrictions reports no APN
        // restriction. isMobileDataOn() follows the same rule for mobile data.
        if (isMms()) {
            return !NetworkRestrictions.isApnRestricted();
        }
        return true;
    }

    @Override
    public boolean isMobileDataOn() {
        if (isMms()) {
            return !NetworkRestrictions.isMobileDataRestricted();
        }
        return true;
    }

    public ArrayList<ContactModel> getContactModels() {
        return mContactModels;
    }

    public void setContactModels(ArrayList<ContactModel> contactModels) {
        this.mContactModels = contactModels;
    }

    /**
     * Returns the first contact whose number Utils.phoneNumbersMatch pairs with senderNumber, or
     * null when none matches.
     */
    public ContactModel getSenderContact(Context context) {
        for (ContactModel contact : mContactModels) {
            if (Utils.phoneNumbersMatch(context, senderNumber, contact.getPhoneNumber())) {
                return contact;
            }
        }
        return null;
    }

    @Override
    public Date getScheduledAt() {
        // The scheduled time is the message date itself; getCreatedAt() returns setupTime instead
        // only for scheduled messages with a positive setupTime.
        return new Date(date);
    }

    @Override
    public Date getCreatedAt() {
        if (scheduled&&setupTime>0){
            return new Date(setupTime);
        }
        return new Date(date);
    }

    @Override
    public Contact getUser() {

        // Builds a Contact from this message's fields on each call. Non-inbox messages belong to
        // "Me", inbox messages to "Other", and only inbound group messages get an avatar.
        return new Contact() {
            @Override
            public String getId() {
                if (MessageModel.this.getMessageType() != Telephony.Sms.MESSAGE_TYPE_INBOX) {
                    return "Me";
                }else {
                    return "Other";
                }
            }

            @Override
            public void updateAvatar(TextView avatarName, TextView avatarImage, SmartImageViewLayout imageView) {
                float size;
                if (MessageModel.this.getMessageType() == Telephony.Sms.MESSAGE_TYPE_INBOX
                        && MessageModel.isGroupOf(MessageModel.this)) {
                    size = Utils.dpToPx(imageView.getContext(), 34.0F);
                    String image = MessageModel.contactImageOf(MessageModel.this);
                    int colorRes = MessageModel.colorResourceOf(MessageModel.this);
                    if (MessageModel.referringContactOf(MessageModel.this) != null &&
                            MessageModel.referringContactOf(MessageModel.this).getColorResId() != 0)
                        colorRes = MessageModel.referringContactOf(MessageModel.this).getColorResId();
                    int resolvedColor = 0;
                    if (colorRes != 0)
                        resolvedColor = ContextCompat.getColor(imageView.getContext(), colorRes);
                    String personName = MessageModel.personNameOf(MessageModel.this);
                    CharSequence nameText = (personName != null && !personName.trim().isEmpty())
                            ? personName : MessageModel.senderNumberOf(MessageModel.this);
                    boolean isBlocked = MessageModel.referringContactOf(MessageModel.this) != null && MessageModel.referringContactOf(MessageModel.this).getBlocked();
                    if (isBlocked) {
                        String iconName = "\u2716";
                        try {
                            nameText = Utils.replaceWithIcons(avatarName.getContext(),
                                    2131231657, nameText.toString(), iconName, avatarName.getTextSize(), resolvedColor);
                        } catch (Exception e) {
                            // keep the plain text
                        }
                    }
                    avatarName.setText(nameText);
                    if (colorRes != 0)
                        avatarName.setTextColor(resolvedColor);
                    if (avatarImage != null) {
                        avatarImage.setText(nameText);
                        if (colorRes != 0)
                            avatarImage.setTextColor(resolvedColor);
                    }
                    imageView.showImages(new int[]{(colorRes != 0) ? colorRes : 2131099730},
                            new String[]{image},
                            new String[]{MessageModel.this.getSenderFirstLetter()});
                } else {
                    size = 0;
                }
                // Assumes the parent gives the image view MarginLayoutParams. Width and height are
                // both set to the computed size, which is 0 for non-group messages.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                if (params != null) {
                    params.width = params.height = (int) size;
                    imageView.requestLayout();
                }
                // The name is GONE so it takes no space, while the image is only INVISIBLE because
                // its size was already set to zero.
                avatarName.setVisibility((size != 0) ? View.VISIBLE : View.GONE);
                imageView.setVisibility((size ==0) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public String getAvatar() {
                if (MessageModel.this.getMessageType() != Telephony.Sms.MESSAGE_TYPE_INBOX
                        || !MessageModel.isGroupOf(MessageModel.this)) return null;
                return MessageModel.contactImageOf(MessageModel.this);
            }

            // Falls back to the number only when the name is null; an empty name is returned as
            // is, unlike updateAvatar, which trims it.
            public String getName() {
                return (MessageModel.this.getPersonName() != null) ? MessageModel.this.getPersonName() : MessageModel.this.getSenderNumber();
            }

            @Override
            public boolean shouldShowAvatar() {
                return (MessageModel.this.getMessageType() == Telephony.Sms.MESSAGE_TYPE_INBOX
                        && MessageModel.isGroupOf(MessageModel.this));
            }
        };
    }



    /**
     * The Set overload copies the set into a list in its iteration order, so the code depends on
     * how the set orders its items.
     */
    public static int getThreadHashCode(Set<String> recipiensAsString) {
        return getThreadHashCode(new ArrayList<>(recipiensAsString));
    }

    /**
     * Copies the array into a list in array order and uses the List overload.
     */
    public static int getThreadHashCode(String[] recipientsAnStrings) {
        ArrayList<String> recipientsList = new ArrayList<>();
        Collections.addAll(recipientsList, recipientsAnStrings);
        return getThreadHashCode(recipientsList);
    }

    public int getThreadHashCode() {
        return getThreadHashCode(getRecipientsAsStringList());
    }

    /**
     * List.hashCode depends on order, so the same recipients in another order give another code.
     * The mask clears the top four bits, so the result lies in 0..268435455; a hash of -1 gives
     * 268435455.
     */
    public static int getThreadHashCode(List<String> recipiensAsString) {
        return recipiensAsString.hashCode() & 0x0fffffff;
    }

    /**
     * Only the first non-null part counts. A null MIME type or one containing "application" gives
     * "", anything else is returned. For example, ["application/smil", "image/jpeg"] gives "". The
     * result is never null, so isImage() and the other checks call contains() on it directly.
     */
    @Override
    public String getMimeType() {
        if (isMms()){
            for (MmsModel mmsModel : mmsParts) {
                if(mmsModel != null) {
                    if (mmsModel.getMimeType() == null) {
                        return "";
                    }

                    if (!mmsModel.getMimeType().contains("application")) {
                        return mmsModel.getMimeType();
                    }
                    // only the first non-null part is considered
                    return "";
                }
            }
        }

        return "";
    }

    @Override
    public boolean isSpam() {
        return isSpam;
    }

    public void setSpam(boolean spam) {
        isSpam = spam;
    }

    @Override
    public boolean isLinkPreviewEnabled() {
        return isLinkPreviewEnabled;
    }

    public void setLinkPreviewEnabled(boolean isLinkPreviewEnabled) {
        this.isLinkPreviewEnabled = isLinkPreviewEnabled;

    }

    public void setForceLinkPreviewPlaceHolder(boolean forceLinkPreviewPlaceHolder) {
        this.isLinkPreviewPlaceHolderEnabled = forceLinkPreviewPlaceHolder;
    }

    @Override
    public boolean isLinkPreviewPlaceHolderForced() {
        return isLinkPreviewPlaceHolderEnabled;
    }

    @Override
    public boolean isMms() {
        return isMms;
    }

    /**
     * Inverse of getJsonObject(). Each field is read only when Utils.hasNonEmptyValue accepts it,
     * and any exception returns null instead of a message.
     */
    public static MessageModel getMessageModel(JsonObject jsonObject) {
        try {
            MessageModel message = new MessageModel();

            if (Utils.hasNonEmptyValue(jsonObject, "smsBody")) {
                message.smsBody = jsonObject.get("smsBody").getAsString();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "personName")) {
                message.personName = jsonObject.get("personName").getAsString();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "senderNumber")) {
                message.senderNumber = jsonObject.get("senderNumber").getAsString();
            }
            if (Utils.hasNonEmptyValue(jsonObject,"sub_id")){
                message.mSubscriptionId=jsonObject.get("sub_id").getAsInt();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "type")) {
                message.mMessageType = jsonObject.get("type").getAsInt();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "date")) {
                message.date = jsonObject.get("date").getAsLong();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "threadId")) {
                message.threadId = jsonObject.get("threadId").getAsInt();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "messageId")) {
                message.messageId = jsonObject.get("messageId").getAsInt();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "setupTime")) {
                message.setupTime = jsonObject.get("setupTime").getAsLong();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "isGroup")) {
                message.isSentAsGroup = jsonObject.get("isGroup").getAsBoolean();
            }
            if (Utils.hasNonEmptyValue(jsonObject, "mms")) {
                JsonElement mmsObj = jsonObject.get("mms");
                if (mmsObj.isJsonArray()) {
                    JsonArray parts = mmsObj.getAsJsonArray();
                    MmsModel rootPart = null;
                    // Walks the parts backwards. Non-plain-text parts are appended, so they end up
                    // in reverse order. The last "text/plain" part seen, which is the earliest in
                    // the array, becomes the root, and other plain-text parts are dropped. For
                    // example, [text A, image B, video C] becomes [A, C, B].
                    for (int i = parts.size() - 1; i >= 0; i--) {
                        JsonObject obj = parts.get(i).getAsJsonObject();
                        MmsModel part = new MmsModel();
                        if (Utils.hasNonEmptyValue(obj, "mime")) {
                            part.setMimeType(obj.get("mime").getAsString());
                        }
                        if (Utils.hasNonEmptyValue(obj, "text")) {
                            part.setContentText(obj.get("text").getAsString());
                        }
                        if (Utils.hasNonEmptyValue(obj, "uri")) {
                            part.setContentUri(obj.get("uri").getAsString());
                        }
                        if (part.getMimeType().equals("text/plain")){
                            rootPart = part;
                        }else {
                            message.addMmsPart(part);
                        }
                        // Set inside the loop, so an empty "mms" array leaves the message as SMS.
                        message.isMms =true;
                    }
                    if (rootPart != null) message.addMmsPart(0, rootPart);
                }
            }
            // Every message rebuilt from JSON is marked scheduled.
            message.scheduled=true;
            if (message.getThreadId()==-1){
                new Exception().printStackTrace();
                Logger.logInfo(TAG, "thread id is -1");
            }
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes the source's own part list, so the source and the copy share one list.
     */
    public MessageModel(MessageModel other) {
        this(other.getMmsParts(), other);
    }

    public MessageModel(MessageModel other, MmsModel part) {
        this(part != null? new ArrayList<>(Collections.singletonList(part))
                : new ArrayList<MmsModel>(), other);
    }

    /**
     * Copies only the fields listed below. contactId, baseId, referringContact, detectedNumbers,
     * magicCardStatus, noTileUrl and the cached id, sending type and audio duration return to
     * their defaults in the copy.
     */
    public MessageModel(ArrayList<MmsModel> parts, MessageModel other) {
        this.mmsParts = parts;
        this.inboxType = other.inboxType;
        this.senderNumber = other.senderNumber;
        this.smsBody = other.smsBody;
        this.threadId = other.threadId;
        this.messageId = other.messageId;
        this.date = other.date;
        this.dateSent = other.dateSent;
        this.delivered = other.delivered;
        this.personName = other.personName;
        this.mMessageType = other.mMessageType;
        this.dateHidden = other.dateHidden;
        this.isUnread = other.isUnread;
        this.contactImage = other.contactImage;
        this.isMms = other.isMms;
        this.isSpam = other.isSpam;
        this.isLinkPreviewEnabled=other.isLinkPreviewEnabled;
        this.messagePreview=new MessagePreview(other.messagePreview);
        this.mSubscriptionId = other.mSubscriptionId;
        this.scheduled = other.scheduled;
        setupTime = other.setupTime;
        lastDelivered = other.lastDelivered;
        lastRead = other.lastRead;
        this.coloResource = other.coloResource;
        this.group = other.group;
        this.isSentAsGroup = other.isSentAsGroup;
        this.mContactModels = other.mContactModels;
        // Runs after delivered has been copied, so a copy of a delivered message does not
        // subscribe.
        registerBus();
        if (this.getThreadId()==-1){
            new Exception().printStackTrace();
            Logger.logInfo(TAG, "thread id is -1");
        }

    }

    @Override
    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getText(){
        if (isMms) {
            MmsModel textPart = getTextPart();
            if(textPart != null) return textPart.getContentText();
            return "";
        }else {
            if (getSmsBody()==null){
                return "";
            }
            return getSmsBody();
        }
    }

    /**
     * Starts with an empty part list and subscribes at once, because delivered is still false.
     */
    protected MessageModel() {
        mmsParts = new ArrayList<>();
        registerBus();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly. delivered, isSpam, baseId,
     * referringContact and the preview data are not written, so objects rebuilt from a Parcel hold
     * their default values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(senderNumber);
        parcel.writeString(smsBody);
        parcel.writeLong(threadId);
        parcel.writeInt(messageId);
        parcel.writeInt(mSubscriptionId);
        parcel.writeLong(date);
        parcel.writeLong(dateSent);
        parcel.writeString(personName);
        parcel.writeInt(mMessageType);
        parcel.writeByte((byte) (isUnread ? 1 : 0));
        parcel.writeString(contactImage);
        parcel.writeString(contactId);
        parcel.writeByte((byte) (isMms ? 1 : 0));
        parcel.writeByte((byte) (scheduled ? 1 : 0));
        parcel.writeLong(setupTime);
        parcel.writeTypedList(mmsParts);
        parcel.writeByte((byte) (dateHidden ? 1 : 0));
        parcel.writeString(mAudioDuration);
        parcel.writeByte((byte) (noTileUrl ? 1 : 0));
        parcel.writeByte((byte) (tutorialShown ? 1 : 0));
        parcel.writeLong(lastDelivered);
        parcel.writeLong(lastRead);
        parcel.writeInt(coloResource);
        parcel.writeByte((byte) (group ? 1 : 0));
        parcel.writeByte((byte) (isSentAsGroup ? 1 : 0));
        parcel.writeInt(inboxType);
        parcel.writeTypedList(detectedNumbers);
        parcel.writeTypedList(mContactModels);
    }

    protected MessageModel(Parcel in) {
        senderNumber = in.readString();
        smsBody = in.readString();
        threadId = in.readLong();
        messageId = in.readInt();
        mSubscriptionId = in.readInt();
        date = in.readLong();
        dateSent = in.readLong();
        personName = in.readString();
        mMessageType = in.readInt();
        isUnread = in.readByte() != 0;
        contactImage = in.readString();
        contactId = in.readString();
        isMms = in.readByte() != 0;
        scheduled = in.readByte() != 0;
        setupTime = in.readLong();
        mmsParts = in.createTypedArrayList(MmsModel.CREATOR);
        dateHidden = in.readByte() != 0;
        mAudioDuration = in.readString();
        noTileUrl = in.readByte() != 0;
        tutorialShown = in.readByte() != 0;
        lastDelivered = in.readLong();
        lastRead = in.readLong();
        Logger.logDebug("Read Receipts", "message constructor from parcel, lastRead: " + lastRead);
        coloResource = in.readInt();
        group = in.readByte() != 0;
        isSentAsGroup = in.readByte() != 0;
        inboxType = in.readInt();
        detectedNumbers=in.createTypedArrayList(DetectedNumber.CREATOR);
        mContactModels=in.createTypedArrayList(ContactModel.CREATOR);
        // delivered is not in the Parcel, so every object rebuilt from one is undelivered and
        // subscribes.
        registerBus();
        if (this.getThreadId()==-1){
            new Exception().printStackTrace();
            Logger.logInfo(TAG, "thread id is -1");
        }
    }

    /**
     * Only Media instances can be stickers; the check is whether the media id contains
     * "mc_sticker".
     */
    public boolean isSticker() {
        if (this instanceof Media) {
            return ((Media) this).getMediaId() != null && ((Media) this).getMediaId().contains("mc_sticker");
        }
        return false;
    }

    public boolean hasImagePart(){
        return hasMmsPart() && isImage();
    }

    public boolean hasVideoPart(){
        return hasMmsPart() && isVideo();
    }

    public boolean hasMediaPart(){
        return hasImagePart() || hasVideoPart() || hasAudioPart();
    }

    public long getSetupTime() {
        return setupTime;
    }

    public void setSetupTime(long setupTime) {
        this.setupTime = setupTime;
    }

    public boolean isSentAsGroup() {
        return isSentAsGroup;
    }

    public void setMms(boolean isMms) {
        this.isMms = isMms;
    }

    /**
     * These kind checks use getMimeType()'s first-part rule. Stickers are excluded from images,
     * and the vCard match ignores case.
     */
    public boolean isImage() {
        return isMms && getMimeType().contains("image") && !isSticker();
    }

    public boolean isGif() {
        return isMms && getMimeType().contains("gif");
    }

    public boolean isAudio() {
        return isMms && getMimeType().contains("audio");
    }

    public boolean isVideo() {
        return isMms && getMimeType().contains("video");
    }

    public boolean isVCard() {
        return isMms && getMimeType().equalsIgnoreCase("text/x-vCard");
    }

    public boolean isUnread() {
        return isUnread;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
    }

    public boolean isSharedLocation() {
        return sharedLocation;
    }

    public void setSharedLocation(boolean sharedLocation) {
        this.sharedLocation = sharedLocation;
    }

    public void isDelayed(boolean delayed) {
        this.mIsDelayed = delayed;
    }

    public ArrayList<String> getSkippedMms() {
        return skippedMms;
    }

    public void setColoResource(int coloResource) {
        this.coloResource = coloResource;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * Calls getSendingType() twice; both calls return the same cached value once it is set.
     */
    public boolean isMultipleSmsOrMms(boolean multipleRecipiens){
        return (getSendingType(multipleRecipiens) == SendingType.MULTIPLE_SMS || getSendingType(multipleRecipiens) == SendingType.MULTIPLE_MMS);
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setIsSentAsGroup(boolean isGroup) {
        this.isSentAsGroup = isGroup;
    }

    /**
     * Both lightweight constructors start with an empty part list and register the event
     * subscription.
     */
    public MessageModel(long threadId, int messageId) {
        this.threadId = threadId;
        setMessageId(messageId);
        mmsParts = new ArrayList<>();
        registerBus();
    }

    public MessageModel(long threadId) {
        this.threadId = threadId;
        mmsParts = new ArrayList<>();
        registerBus();
    }

    public void setDetectedNumbers(ArrayList<DetectedNumber> linkPreviews) {
        this.detectedNumbers = linkPreviews;
    }

    public ArrayList<DetectedNumber> getDetectedNumbers() {
        return this.detectedNumbers;
    }

    /**
     * Only moves forward: 500 followed by 300 keeps 500. setLastRead() below overwrites without
     * such a check.
     */
    public void setLastDelivered(long delivered) {
        if (delivered > lastDelivered) {
            lastDelivered = delivered;
        }
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getThreadId() {
        return threadId;
    }

    /**
     * Decided on the first call and then cached. For example, an MMS first queried with multiple
     * recipients and isSentAsGroup false stays MULTIPLE_MMS, even after setIsSentAsGroup(true) or
     * a later SMS_CONVERTED_TO_MMS event.
     */
    public SendingType getSendingType(boolean multipleRecipients) {
        if (mSendingType == SendingType.UNKNOWN) {
            if (isMms) {
                if (multipleRecipients) {
                    if (this.isSentAsGroup) {
                        mSendingType=SendingType.GROUP_MMS;
                    } else {
                        mSendingType=SendingType.MULTIPLE_MMS;
                    }
                } else {
                    mSendingType=SendingType.MMS;
                }
            } else if (multipleRecipients) {
                mSendingType=SendingType.MULTIPLE_SMS;
            } else {
                mSendingType=SendingType.SMS;
            }

        }
        return mSendingType;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public void setPersonName(String personName) {
        this.personName = personName;

    }

    public void setMessageType(int messageType) {
        this.mMessageType = messageType;
    }

    public void setSubscriptionId(int subscriptionId){
        this.mSubscriptionId=subscriptionId;
    }

    public int getSubscriptionId() {
        return mSubscriptionId;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public void setMmsParts(ArrayList<MmsModel> mmsParts) {
        this.mmsParts = mmsParts;
    }

    public void setTile(View tile) {
        cardView=tile;
    }

    public View getTile(){
        return cardView;
    }

    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
        // The colour is computed through Utils.runAsync, so coloResource can still hold its old
        // value right after this returns.
        Utils.runAsync(this::setDefaultColorIndex);
    }
    // picks an avatar colour resource from the last seven digits of the sender number
    protected void setDefaultColorIndex() {
        // Kept when Utils.stripToDigits returns null.
        coloResource = 2131099730;
        String fixedNumber = Utils.stripToDigits(senderNumber);
        if (fixedNumber != null) {
            int val = 0;
            int offset = 0;
            if (fixedNumber.length() > 7) {
                offset = fixedNumber.length() - 7;
            }
            // Sums character codes, not digit values. For example, "5551234" gives
            // 53+53+53+49+50+51+52 = 361, and 361 % 32 = 9. An empty digit string sums to 0 and
            // selects case 0.
            for (int i = offset; i < fixedNumber.length(); i++) {
                val += fixedNumber.charAt(i);
            }
            // The sum is never negative, so the remainder is always 0 to 31 and one of the 32
            // cases always sets the value.
            switch (val % 32) {
                case 0:
                    coloResource = 2131099704;
                    break;
                case 1:
                    coloResource = 2131099705;
                    break;
                case 2:
                    coloResource = 2131099716;
                    break;
                case 3:
                    coloResource = 2131099727;
                    break;
                case 4:
                    coloResource = 2131099730;
                    break;
                case 5:
                    coloResource = 2131099731;
                    break;
                case 6:
                    coloResource = 2131099732;
                    break;
                case 7:
                    coloResource = 2131099733;
                    break;
                case 8:
                    coloResource = 2131099734;
                    break;
                case 9:
                    coloResource = 2131099735;
                    break;
                case 10:
                    coloResource = 2131099706;
                    break;
                case 11:
                    coloResource = 2131099707;
                    break;
                case 12:
                    coloResource = 2131099708;
                    break;
                case 13:
                    coloResource = 2131099709;
                    break;
                case 14:
                    coloResource = 2131099710;
                    break;
                case 15:
                    coloResource = 2131099711;
                    break;
                case 16:
                    coloResource = 2131099712;
                    break;
                case 17:
                    coloResource = 2131099713;
                    break;
                case 18:
                    coloResource = 2131099714;
                    break;
                case 19:
                    coloResource = 2131099715;
                    break;
                case 20:
                    coloResource = 2131099717;
                    break;
                case 21:
                    coloResource = 2131099718;
                    break;
                case 22:
                    coloResource = 2131099719;
                    break;
                case 23:
                    coloResource = 2131099720;
                    break;
                case 24:
                    coloResource = 2131099721;
                    break;
                case 25:
                    coloResource = 2131099722;
                    break;
                case 26:
                    coloResource = 2131099723;
                    break;
                case 27:
                    coloResource = 2131099724;
                    break;
                case 28:
                    coloResource = 2131099725;
                    break;
                case 29:
                    coloResource = 2131099726;
                    break;
                case 30:
                    coloResource = 2131099728;
                    break;
                case 31:
                    coloResource = 2131099729;
                    break;
                default:
                    break;
            }
        }
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }

    public long getDate() {
        return date;
    }

    public long getDateSent() {
        return dateSent;
    }

    public String getPersonName() {
        return personName;
    }

    public String getContactImage() {
        return contactImage;
    }

    public boolean getScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public ContactModel getReferringContact() {
        return referringContact;
    }

    public void setReferringContact(ContactModel contact) {
        referringContact = contact;
    }

    public int getOldId() {
        return oldId;
    }

    public ArrayList<MmsModel> getMmsParts() {
        return mmsParts;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public int getMessageType() {
        return mMessageType;
    }

    @Override
    public CharSequence getSpannableString(Context context) {
        String message = getText();
        // Spans are added only for a non-empty text with at least one detected number; otherwise
        // the plain String is returned.
        if (message != null && !message.isEmpty()&&detectedNumbers != null&&detectedNumbers.size()!= 0) {
            SpannableStringBuilder spannable= new SpannableStringBuilder(message);
            for (DetectedNumber number:detectedNumbers){
                // Skips entries with a null value, a span running past the end of the text, or
                // type "stop". Types other than "code" and "phone" get a clickable span whose
                // click does nothing.
                if (number.value!= null && message.length()>=number.index&& message.length()>=number.index+number.length && !"stop".equals(number.type)) {
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // "code" copies the value to the clipboard and shows a centred toast
                            // only when the context is an Activity that is not finishing.
                            if ("code".equals(number.type)) {
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(number.value, number.value);
                                clipboard.setPrimaryClip(clip);
                                if (context instanceof Activity&& !((Activity)context).isFinishing()) {
                                    final Toast toast = Toast.makeText(context, 2131886317, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        toast.show();
                                    } catch (Exception e) {
                                        //nothing to do, the user may have left the app
                                    }
                                }
                            } else if ("phone".equals(number.type)) {
                                try {
                                    // "phone" first opens the dialer. Only if no activity handles
                                    // that does it either show a message, when CALL_PHONE is not
                                    // granted, or place the call directly with
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.value, null));
                                    context.startActivity(callIntent);
                                } catch (ActivityNotFoundException ex) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                                        try {
                                            if (context instanceof Activity&& !((Activity)context).isFinishing())
                                                Toast.makeText(context, "Magic chat app is not allowed to make calls, you can change that in your settings.", Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            //nothing to do - the fragment was detached
                                        }
                                    }else {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.value));
                                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            context.startActivity(callIntent);
                                        } catch (ActivityNotFoundException activityException) {
                                            activityException.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the number is not
                    // added to the span.
                    spannable.setSpan(span,number.index,number.index+number.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannable;
        }else return message;
    }

    /**
     * The outbox ALERT timing in getStatus() is measured from this value, which is the message
     * date.
     */
    public long getStatusUpdatedTime() {
        return date;
    }

    @Override
    public boolean isDateHidden() {
        return dateHidden;
    }

    public int getInboxType() {
        return inboxType;
    }

    public void setInboxType(int inboxType) {
        this.inboxType = inboxType;
    }

    public long getLastThreadOpen() {
        return lastThreadOpen;
    }

    public void setLastThreadOpen(long lastThreadOpen) {
        this.lastThreadOpen = lastThreadOpen;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Replaces the cached id; getId() returns it until an event handler clears it.
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Writes the fields that getMessageModel() reads back. isMms is not written, because the
     * reader infers it from a non-empty "mms" array, and parts without a MIME type are left out.
     */
    public JsonObject getJsonObject(boolean isGroupMessage, ContactModel[] contactArray) {
        JsonObject jsonObject = new JsonObject();
        if (this.getSmsBody() != null) {
            jsonObject.addProperty("smsBody", this.getSmsBody());
        }
        if (this.getPersonName() != null) {
            jsonObject.addProperty("personName", this.getPersonName());
        }
        if (this.getSenderNumber() != null) {
            jsonObject.addProperty("senderNumber", this.getSenderNumber());
        }
        jsonObject.addProperty("type", this.getMessageType());
        jsonObject.addProperty("date", this.getDate());
        jsonObject.addProperty("threadId", this.getThreadId());
        jsonObject.addProperty("messageId", this.getMessageId());
        jsonObject.addProperty("setupTime", this.getSetupTime());
        jsonObject.addProperty("sub_id",mSubscriptionId);
        if (mmsParts != null) {
            JsonArray jsonArray = new JsonArray();
            for (MmsModel mmsModel : mmsParts) {
                JsonObject mmsObj = new JsonObject();
                if (mmsModel.getMimeType() != null) {
                    if (mmsModel.getContentUri() != null) {
                        mmsObj.addProperty("uri", mmsModel.getContentUri());
                    }
                    if (mmsModel.getContentText() != null) {
                        mmsObj.addProperty("text", mmsModel.getContentText());
                    }
                    mmsObj.addProperty("mime", mmsModel.getMimeType());
                    jsonArray.add(mmsObj);

                }
            }
            jsonObject.add("mms", jsonArray);
        }
        jsonObject.addProperty("isGroup", isGroupMessage);
        if (contactArray != null) {
            String value = "";
            // Joins the non-empty phone numbers with commas, for example "111,222", and drops the
            // trailing comma. The result replaces "senderNumber" only when this message has a
            // sender number.
            for (ContactModel contact : contactArray) {
                if (contact != null && contact.getPhoneNumber() != null && !contact.getPhoneNumber().isEmpty()) {
                    String number = contact.getPhoneNumber();
                    value += number+",";
                }
            }
            if (!value.isEmpty()) {
                value=value.substring(0,value.length()-1);
                if (senderNumber!=null) jsonObject.addProperty("senderNumber", value);
            }
        }
        return jsonObject;
    }
}
