/*
 * Runs as a started Android service that takes requests as intent extras and either generates
 * smart replies or predicts emojis for a message through injected reactive tasks. It sends each
 * result back as a broadcast limited to this app's package. Injection happens in onCreate, so the
 * tasks are ready before any onStartCommand call. Smart-reply subscriptions go into a shared
 * composite. The emoji prediction is held in one field that each new request cancels. onDestroy
 * disposes both.
 */
package com.prirara.chat.sms.domain.services;

import io.reactivex.Observer;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.core.AppConstants;
import app.core.StringUtils;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.util.AiServiceLauncher;
import app.util.Disposables;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirara.chat.sms.AndroidApplication;

import java.util.ArrayList;

import javax.inject.Inject;

public class AiService extends Service {

    /**
     * Set by connect() during onCreate and null before then.
     */
    @Inject
    EmojiTextQuery smartReplier;

    @Inject
    EmojiSuggestUseCase emojiPredictor;

    protected ServiceInjector connector;
    /**
     * Collects every smart-reply subscription so that onDestroy can cancel them together; later
     * requests never cancel earlier ones.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts as an already-disposed placeholder, so the first prediction has nothing to cancel.
     */
    private Disposable subscription = io.reactivex.disposables.Disposables.disposed();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service only handles start requests and cannot be bound.
        return null;
    }

    private void connect() {
        // Casts the application context to AndroidApplication, so the service must run inside that
        // application class.
        connector = ServiceInjector.Factory.create(((AndroidApplication) getApplicationContext()).getAdConfig(), new ViewModelModule(this));
        connector.injectAiService(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injects right after super.onCreate, before the system delivers any onStartCommand.
        connect();
    }

    private void predictEmojis(String message, String processOwner, long threadId, int notificationId) {
        if (message == null) return;

        // Cancels the previous prediction, so only the most recent message can still produce an
        // emoji broadcast.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        emojiPredictor.predictEmojis(message, new Observer() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so the next request or onDestroy can cancel this prediction.
                subscription = d;
            }
            @Override
            public void onNext(@NonNull Object emojis) {
                // Each emitted value is cast to a raw ArrayList and broadcast at once, so three
                // emissions give three broadcasts. fastReplies is null because only the
                // PREDICT_EMOJIS branch reads predictedEmojis.
                sendResultBroadcast(
                        getApplicationContext(),
                        AppConstants.SmartFeature.PREDICT_EMOJIS,
                        processOwner,
                        message,
                        threadId,
                        notificationId,
                        null,
                        (ArrayList) emojis
                );
            }
            // A failed prediction sends no broadcast at all.
            @Override
            public void onError(@NonNull Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Every broadcast carries type, owner, message and thread id. The other extras depend on type:
     * a PREDICT_EMOJIS broadcast has no notification_id, so a receiver reading it gets its own
     * default.
     */
    public static void sendResultBroadcast(Context context, AppConstants.SmartFeature type, String processOwner, String message, long threadId, int notificationId, ArrayList fastReplies, ArrayList predictedEmojis) {
        Intent intent = new Intent(AiServiceLauncher.getIpcAction(context));
        // Limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        // The enum goes in as a Serializable, matching the getSerializableExtra read in
        // onStartCommand.
        intent.putExtra("inter_process_communication_type", type);
        intent.putExtra("process_owner", processOwner);
        intent.putExtra("message", message);
        intent.putExtra("th_id", threadId);

        switch (type) {
            case SMART_REPLY:
                intent.putExtra("notification_id", notificationId);
                intent.putExtra("fast_replies", fastReplies);
                break;
            case PREDICT_EMOJIS:
                intent.putExtra("predicted_emojis", predictedEmojis);
                break;
            default:
                break;
        }
        context.sendBroadcast(intent);
    }


    /**
     * Each request gets its own list, captured by the observer. The list is broadcast once, on
     * completion or on error, so a failure still returns whatever arrived before it.
     */
    private void generateSmartReplies(String message, String processOwner, long threadId, int notificationId) {
        final ArrayList<String> replies = new ArrayList<>();

        smartReplier.startEmojiQuery(message, new Observer() {

            // Keeps at most three replies.
            private void addReply(String emoji) {
                // If five strings are emitted, the first three are kept and the last two are
                // dropped.
                if (replies.size() < 3) {
                    replies.add(emoji);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull Object s) {
                addReply((String) s);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On error, send back the replies generated so far.
                sendResultBroadcast(getApplicationContext(), AppConstants.SmartFeature.SMART_REPLY, processOwner, message, threadId, notificationId, replies, null);
            }

            @Override
            public void onComplete() {
                // If nothing was emitted, the broadcast carries an empty list.
                sendResultBroadcast(getApplicationContext(), AppConstants.SmartFeature.SMART_REPLY, processOwner, message, threadId, notificationId, replies, null);
            }
        });
    }

    /**
     * After the system recreates a sticky service, the intent can be null, and the outer check
     * covers that.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String message = intent.getStringExtra("message");
            // Absent extras fall back to -1 for the thread id and -2 for the notification id.
            // These values are passed through unchecked.
            long threadId = intent.getLongExtra("th_id", -1);
            int notificationId = intent.getIntExtra("notification_id", -2);
            String processOwner = intent.getStringExtra("process_owner");
            AppConstants.SmartFeature type = (AppConstants.SmartFeature) intent.getSerializableExtra("inter_process_communication_type");

            // The request is ignored unless the type is present and both message and process owner
            // are non-blank.
            if (type != null && !StringUtils.isNullOrBlank(message) && !StringUtils.isNullOrBlank(processOwner)) {
                // Types other than these two fall through and do nothing.
                switch (type) {
                    case SMART_REPLY:
                        generateSmartReplies(message, processOwner, threadId, notificationId);
                        break;
                    case PREDICT_EMOJIS:
                        predictEmojis(message, processOwner, threadId, notificationId);
                        break;
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels all outstanding smart-reply work so that no broadcast follows destruction.
        Disposables.disposeQuietly(disposables);
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        connector = null;
        super.onDestroy();
    }
}
