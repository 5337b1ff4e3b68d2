package db;

import com.prirara.chat.sms.domain.entities.persistance.eventdb.BgrAnalyticsEvent;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Access to the stored analytics events of the event database: writes return Completable, the
 * read returns a Single of the events.
 */
public interface EventDao {

    Completable insertEvents(BgrAnalyticsEvent... events);

    Completable deleteEvents(BgrAnalyticsEvent... events);

    /**
     * Events recorded before the given time (ms), oldest first.
     */
    Single<List<BgrAnalyticsEvent>> getEventsBefore(long time);
}
