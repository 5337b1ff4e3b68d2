/*
 * Lists notification sounds and saves a chosen one through SharedPreferenceManagerBase, with both
 * actions exposed as RxJava observables. getRingtones and setRingtone wrap the work in
 * Observable.defer over Observable.create. Because of this, the preference read, the system query
 * or the save only runs when something subscribes, and it runs again for each subscriber. The
 * listing emits a default-sound entry first, then one entry per cursor row, and flags whichever
 * equals the saved ringtone.
 */
package app.messaging;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;


import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.Settings;

import app.core.Utils;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.Ringtone;

public class RingtoneRepository {

    private Context context;

    public RingtoneRepository(Context context) {
        this.context = context;
    }

    private void loadRingtones(boolean uniqueSettings, long conversationId, Emitter<? super Ringtone> emitter) {
        // The value -1 means there is no conversation, so the shared key is used. For example,
        // uniqueSettings true with id 42 gives key "42", while id -1 or uniqueSettings false gives
        // "common".
        String name = uniqueSettings && conversationId != -1 ? String.valueOf(conversationId) : "common";
        Ringtone savedRingtone = SharedPreferenceManagerBase.getInstance(context).getRingtoneOrDefault(context, name);

        String defaultUri;
        try {
            defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        } catch (Exception e) {
            // This fallback only runs if reading the Settings constant throws.
            defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        }

        Ringtone defaultRingtone = new Ringtone(context.getString(R.string.default_sound), defaultUri);
        defaultRingtone.setSelected(defaultRingtone.equals(savedRingtone));
        emitter.onNext(defaultRingtone);

        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);

        Cursor query = null;
        try {
            query = manager.getCursor();
            if (query != null && query.moveToFirst()) {
                // Numbers untitled rows in order, so the first becomes "<no_title> 1" and the next
                // "<no_title> 2".
                int noTitle = 1;
                while (!query.isAfterLast()) {
                    String title;
                    try {
                        title = query.getString(1);
                    } catch (Throwable e) {
                        title = context.getString(R.string.no_title) + " " + noTitle;
                        noTitle++;
                    }

                    // In RingtoneManager's cursor, column 2 is the base URI and column 0 is the
                    // row id. Joining them gives the sound's full URI, such as base + "/" + "12".
                    String uri = query.getString(2) + "/" + query.getString(0);
                    Ringtone ringtone = new Ringtone(title, uri);
                    ringtone.setSelected(ringtone.equals(savedRingtone));
                    emitter.onNext(ringtone);

                    query.moveToNext();
                }
            }
        } catch (Throwable e) {
            // Errors are logged and not passed to onError, so subscribers see only the entries
            // emitted before the failure.
            Utils.logError("RingtoneRepository", e);
        } finally {
            if (query != null)
                query.close();
            // Because this sits in finally, the stream completes on every path, including after an
            // error or with an empty cursor.
            emitter.onComplete();
        }
    }

    private ObservableSource<Ringtone> ringtoneLoader(boolean uniqueSettings, long conversationId) {
        return Observable.create(emitter -> loadRingtones(uniqueSettings, conversationId, emitter));
    }

    private void saveRingtone(boolean isRinging, boolean isUnique, long conversationId, Ringtone ringtone, Emitter<? super Boolean> emitter) {
        SharedPreferenceManagerBase sharedPreferences = SharedPreferenceManagerBase.getInstance(context);

        String name = null;
        String number = null;

        // For ringing, the key is always "common", and the conversation id goes into number only
        // for unique settings. Otherwise the conversation id itself becomes the key.
        if (isRinging) {
            name = "common";
            if (isUnique && conversationId != -1) {
                number = String.valueOf(conversationId);
            }
        } else {
            if (conversationId == -1)
                number = null;
            else
                name = String.valueOf(conversationId);
        }

        // A null key happens only when isRinging is false and the id is -1. In that case nothing
        // is saved and false is emitted. For example, isRinging true, unique, id 7 saves
        // ("common", "7") and emits true.
        if (name == null) {
            emitter.onNext(false);
            emitter.onComplete();
        } else {
            sharedPreferences.saveRingtone(name, number, ringtone);
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    private ObservableSource<Boolean> ringtoneSaver(boolean isRingtone, boolean uniqueSettings, long conversationId, Ringtone ringtone) {
        return Observable.create(emitter -> saveRingtone(isRingtone, uniqueSettings, conversationId, ringtone, emitter));
    }

    public Observable<Ringtone> getRingtones(long conversationId, boolean uniqueSettings) {
        return Observable.defer(() -> ringtoneLoader(uniqueSettings, conversationId));
    }

    public Observable<Boolean> setRingtone(long conversationId, boolean isRingtone, boolean uniqueSettings, Ringtone ringtone) {
        return Observable.defer(() -> ringtoneSaver(isRingtone, uniqueSettings, conversationId, ringtone));
    }

}
