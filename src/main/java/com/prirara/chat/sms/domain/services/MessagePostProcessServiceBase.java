/*
 * An Android Service that handles one incoming SMS per start command. For default starts it saves
 * the message, may queue a smart reply, and requests data tiles for the message's thread through
 * messageRepository.requestTiles. For other starts it re-reads the thread one second later and
 * saves either the message or the first stored one. Tile results go to a single shared
 * ProviderSubscriber, which builds ScrapingWebView instances into webViews and calls back into the
 * abstract hooks that subclasses implement. Subscriptions are held in the disposable fields and
 * released in onDestroy, and the shared debug log string is persisted on a background scheduler.
 */
package com.prirara.chat.sms.domain.services;

import io.reactivex.Observer;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.ArrayList;

import app.util.AiServiceLauncher;
import app.core.AppConstants;
import app.core.BadgeManager;
import app.core.SmsNotificationManager;
import app.core.Utils;
import app.di.ServiceInjector;
import event.AppEvent;
import app.messaging2.MessageQueryTask;
import sms.receiver.MessageReceiverBase;
import app.chat.tasks.SavedMessageQuery;
import app.utils.ColorUtils;
import app.utils.MChatPreferences;

import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

public abstract class MessagePostProcessServiceBase extends Service {

    /**
     * Saves messages and runs READ queries; it is injected through
     * MessagePostProcessServiceBaseSetters and dereferenced without null checks, so it must be set
     * before a start command arrives.
     */
    MessageQueryTask messageStore;
    /**
     * Source of tile requests and async bean saves; ProviderSubscriber and ReferenceSubscriber
     * reach this field directly as well.
     */
    SavedMessageQuery messageRepository;
    protected ServiceInjector dataManager;

    /**
     * These begin as already-disposed instances (see the constructor), so the isDisposed checks
     * before dispose never meet null.
     */
    private Disposable readDisposable, providerDisposable;
    private Disposable referenceDisposable;
    /**
     * Collects the thread READ subscription and every debug-log save so that onDestroy can cancel
     * whatever is still pending in one call.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Disposable timerDisposable = Disposables.disposed();
    /**
     * Raw list of ScrapingWebView objects added by ProviderSubscriber and removed by
     * WebviewParseListener once a page has parsed; cleared on destroy.
     */
    protected ArrayList webViews = new ArrayList();
    /**
     * Optional; when set but reporting exactly 0.0, 0.0, fetchData defers its tile request until a
     * location update arrives.
     */
    LocationModel location;
    private boolean isPending = false;

    /**
     * Seeding with Disposables.disposed() lets onDestroy and markMessageRead test and dispose
     * these fields before any real subscription exists.
     */
    public MessagePostProcessServiceBase() {
        readDisposable = Disposables.disposed();
        providerDisposable = Disposables.disposed();
        referenceDisposable = Disposables.disposed();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Subclass hook run once from onCreate, after super.onCreate and therefore before any start
     * command reaches onStartCommand.
     */
    protected abstract void initialize();

    @Override
    public void onDestroy() {
        // Each pending subscription is cancelled so no query or tile callback runs against a
        // destroyed service.
        if (!readDisposable.isDisposed()) readDisposable.dispose();
        if (!providerDisposable.isDisposed()) providerDisposable.dispose();
        if (!referenceDisposable.isDisposed()) referenceDisposable.dispose();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) compositeDisposable.dispose();
        if(webViews != null) webViews.clear();
        super.onDestroy();
    }

    /**
     * Reads the extras "message" (a MessageModel parcelable), "default" (false when absent) and
     * "show_notif" (true when absent). A null intent does nothing; a missing message still logs
     * and sends analytics. START_NOT_STICKY means a killed service is not recreated just to
     * receive a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            MessageReceiverBase.debugLog += ",MessagePostProcessService start,";
            scheduleDebugLog();

            Utils.sendAnalyticsAsync(this, "SMS Received", new JSONObject());
            final MessageModel message = (MessageModel) intent.getParcelableExtra("message");
            if (message != null) {
                boolean isDefault = intent.getBooleanExtra("default", false);
                boolean showNotification = intent.getBooleanExtra("show_notif", true);
                if (isDefault) {
                    handleIncomingMessage(message, showNotification);
                } else {
                    // onStartCommand runs on the main thread, so this Handler posts
                    // markMessageRead to the main looper 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            markMessageRead(message);
                        }
                    }, 1000);
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by WebviewParseListener when a provider's page finishes; the tile, which may be null,
     * has already been appended to currentBean.
     */
    protected abstract void onTileParsed(DataListBean currentBean, TileModel tile, JsonObject provider, String providerName);

    /**
     * Called by ReferenceSubscriber after reference results have been placed at the front of
     * currentBean's results.
     */
    protected abstract void onResultsMerged(DataListBean currentBean);

    /**
     * Must emit DataListBean items to the observer; ReferenceSubscriber records its subscription
     * as referenceDisposable.
     */
    protected abstract void fetchReferenceData(DataListBean currentBean, Observer observer);

    /**
     * Consulted only when Utils.isFlagDisabled(); returning false skips the provider and counts it
     * as processed.
     */
    protected abstract boolean shouldProcessProvider(JsonObject provider, String providerName);

    /**
     * ProviderSubscriber calls this with forceNotification true for each result tile while
     * Utils.isFlagDisabled() holds.
     */
    protected abstract void showTile(TileModel tile, boolean forceNotification);

    /**
     * One subscriber serves every requestTiles call, so its currentBean carries state from one
     * result to the next.
     */
    private Observer providersSubscriber = new ProviderSubscriber(this);

    /**
     * Called for each provider before its "provider" name is read, with the bean's message date.
     */
    protected abstract void logProvider(JsonObject provider, long sentTime);

    /**
     * Package-level accessors let ProviderSubscriber and ReferenceSubscriber read and replace
     * these private disposables.
     */
    static Disposable getReferenceDisposable(MessagePostProcessServiceBase target) {
        return target.referenceDisposable;
    }

    static void setProviderDisposable(MessagePostProcessServiceBase target, Disposable disposable) {
        target.providerDisposable = disposable;
    }

    static void setReferenceDisposable(MessagePostProcessServiceBase target, Disposable disposable) {
        target.referenceDisposable = disposable;
    }

    /**
     * A true save result queues PushStatusService; the fast-reply step runs only when requested;
     * tiles are fetched only when the message's thread is not the one held in
     * MessagesDataSource.sCurrentThreadId.
     */
    private void handleIncomingMessage(MessageModel message, boolean showNotification) {
        messageStore.saveMessage(saved -> startPushStatus(saved), message);
        if (showNotification) {
            processFastReply(this, message);
        }
        if (MessagesDataSource.sCurrentThreadId != message.getThreadId()) {
            fetchThreadData(message);
        }
    }

    /**
     * Builds a ThreadModel for the sender. A non-empty contact list on the message is copied as
     * is; otherwise one contact is made from a non-empty sender number, named after personName and
     * given the contact image. For example, a number with a null personName gives a thread whose
     * address is the number. A non-null but empty contact list on the message is refilled with
     * these built contacts.
     */
    private void processFastReply(Context context, MessageModel message) {
        ThreadModel thread = new ThreadModel(message);
        if (message.getContactModels() != null && message.getContactModels().size() > 0) {
            thread.getContacts().clear();
            thread.getContacts().addAll(message.getContactModels());
        } else {
            ContactModel contact;
            if (message.getSenderNumber() != null && !message.getSenderNumber().isEmpty()) {
                contact = new ContactModel();
                contact.setPhoneNumber(message.getSenderNumber());
                thread.addContacts(contact);
                thread.setPhoneNumber(message.getSenderNumber());
            } else {
                contact = null;
            }
            if (message.getPersonName() != null) {
                thread.setAddress(message.getPersonName());
                if (contact != null) {
                    contact.setDisplayName(message.getPersonName());
                }
            } else {
                thread.setAddress(message.getSenderNumber());
            }
            if (contact != null) {
                contact.setContactUri(message.getContactImage());
            }
            if (message.getContactModels() != null) {
                message.getContactModels().clear();
                message.getContactModels().addAll(thread.getContacts());
            }
        }
        // the open conversation already shows the message
        if (message.getThreadId() == MessagesDataSource.sCurrentThreadId && !MessagesDataSource.sIsChatActivityPaused) {
            MessageReceiverBase.debugLog += "Chat is active(2)";
            scheduleDebugLog();
            return;
        }
        String text = message.getText();
        // A null text skips both the reply dispatch and the badge refresh.
        if (text != null) {
            if (!SmsNotificationManager.canReplyTo(context, message.getSenderNumber())) {
                return;
            }
            MessageReceiverBase.debugLog += "Fast reply,";
            scheduleDebugLog();
            ColorUtils.log("MessagePostProcessServiceBase", "start");
            AiServiceLauncher.dispatchMessage(context, AppConstants.SmartFeature.SMART_REPLY, text, message.getThreadId(), -2, "notification");
            // Badges are refreshed 100 ms later on the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BadgeManager.refreshBadges(MessagePostProcessServiceBase.this);
                }
            }, 100L);
        }
    }

    /**
     * With a sender number, it reads the thread's stored messages and requests tiles for them,
     * falling back to a one-item list holding this message when the read is empty or fails.
     * Without a number, tiles for this message alone are requested at once.
     */
    private void fetchThreadData(final MessageModel message) {
        if (message != null && message.getSenderNumber() != null && !message.getSenderNumber().isEmpty()) {
            final ThreadModel thread = new ThreadModel(message.getThreadId());
            thread.setPhoneNumber(message.getSenderNumber());
            messageStore.execute(MessageQueryTask.MessageMode.READ, message, new Observer() {
                @Override public void onSubscribe(Disposable d) { compositeDisposable.add(d); }
                @Override
                public void onNext(Object t) {
                    ArrayList messages = (ArrayList) t;
                    // Cancelling the earlier tile request means only the newest one feeds the
                    // shared ProviderSubscriber.
                    if (providerDisposable != null && !providerDisposable.isDisposed()) providerDisposable.dispose();
                    if (messages != null && messages.size() > 0) {
                        fetchData(thread, messages);
                    } else {
                        ArrayList fallback = new ArrayList<>();
                        fallback.add(message);
                        fetchData(thread, fallback);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (providerDisposable != null && !providerDisposable.isDisposed()) providerDisposable.dispose();
                    ArrayList fallback = new ArrayList<>();
                    fallback.add(message);
                    fetchData(thread, fallback);
                }

                @Override public void onComplete() { }
            });
            return;
        }
        if (message != null) {
            ThreadModel thread = new ThreadModel(message.getThreadId());
            thread.setPhoneNumber(message.getSenderNumber());
            ArrayList messages = new ArrayList<>();
            messages.add(message);
            fetchData(thread, messages);
        }
    }

    /**
     * A null location, or any nonzero coordinate, requests tiles at once; a location reading
     * exactly 0.0 for both latitude and longitude requests them from the update callback instead.
     */
    private void fetchData(final ThreadModel thread, final ArrayList messages) {
        LocationModel currentLocation = location;
        // wait for a location fix before requesting data
        if (currentLocation != null && currentLocation.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
            location.getLocation(new LocationModel.LocationChangeListener() {
                @Override
                public void onLocationUpdated(double latitude, double longitude) {
                    messageRepository.requestTiles(getApplicationContext(), thread.getPhoneNumber(), messages, false, false, providersSubscriber);
                }

                @Override
                public void removeCallback() {
                    location.removeUpdates();
                }

                @Override
                public void onShare(String value, String extra) {
                }
            });
        } else {
            messageRepository.requestTiles(getApplicationContext(), thread.getPhoneNumber(), messages, false, false, providersSubscriber);
        }
    }

    /**
     * The previous READ is disposed first, so at most one is outstanding. An empty result saves
     * this message; otherwise the list's first entry is saved. In both cases an INCOMING_MESSAGE
     * event carrying the saved message is posted; errors are ignored.
     */
    private void markMessageRead(final MessageModel message) {
        if (!readDisposable.isDisposed()) readDisposable.dispose();
        messageStore.execute(MessageQueryTask.MessageMode.READ, message, new Observer() {
            @Override public void onSubscribe(Disposable d) { readDisposable = d; }
            @Override
            public void onNext(Object t) {
                ArrayList messages = (ArrayList) t;
                if (messages.size() == 0) {
                    messageStore.saveMessage(result -> MessagePostProcessServiceBase.onIncomingSaved(result), message);
                    Utils.postStatusEvent(new AppEvent(message, AppEvent.AppEventType.INCOMING_MESSAGE));
                }
                else {
                    MessageModel latestMessage = (MessageModel) messages.get(0);
                    messageStore.saveMessage(result -> MessagePostProcessServiceBase.onLatestSaved(result), latestMessage);
                    Utils.postStatusEvent(new AppEvent(latestMessage, AppEvent.AppEventType.INCOMING_MESSAGE));
                }
            }

            @Override public void onError(Throwable e) { }
            @Override public void onComplete() { }
        });
    }

    private static void onIncomingSaved(Boolean isSaved) {
    }

    private static void onLatestSaved(Boolean result) {
    }

    /**
     * Only a true save result enqueues work, under job id 2002; JobIntentService expects the same
     * id for every enqueue of a given service class. Enqueue exceptions are swallowed.
     */
    private void startPushStatus(Boolean t) {
        if(t) {
            try {
                JobIntentService.enqueueWork(this, PushStatusService.class, 2002, new Intent());
            } catch (Exception ignored) { }
        }
    }

    /**
     * Returns Boolean.TRUE even when the preference write throws, because Single.fromCallable
     * turns a null result into an error.
     */
    private Boolean saveDebugLog() {
        try {
            MChatPreferences.getInstance(this).setDebugLog(MessageReceiverBase.debugLog);
        } catch (Exception ignored) { }
        return Boolean.TRUE;
    }

    /**
     * Runs the save on Schedulers.single(), so successive saves run one at a time in the order
     * they were scheduled. The subscription joins compositeDisposable so onDestroy cancels saves
     * that have not yet run.
     */
    private void scheduleDebugLog() {
        try {
            compositeDisposable.add(Single.fromCallable(() -> saveDebugLog()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.single())
                    .subscribe((result, error) -> ignoreError(result, error)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes both the result and any error, so a failed save never reaches RxJava's global error
     * handler.
     */
    private static void ignoreError(Boolean result, Throwable error) {
    }

}
