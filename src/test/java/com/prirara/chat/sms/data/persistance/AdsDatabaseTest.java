package com.prirara.chat.sms.data.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.AdTracker;
import app.di.AppComponent;
import app.messaging.AdRepository;

import com.google.gson.JsonParser;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.prirara.chat.sms.presentation.messenger.AdConfig;

import host.AppHost;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsDatabaseTest {

    @After
    public void tearDown() {
        AdConfig.adsEnabled = false;
        AdTracker.setAdVariant(-1);
    }

    private static TileModel tile(String source, long messageDate) {
        TileModel tile = new TileModel();
        tile.setSource(source);
        tile.setTitle("Desk lamp");
        tile.setLink("https://shop.example/lamp");
        tile.setMessageDate(messageDate);
        tile.setRequestCreationInformation(JsonParser.parseString(
                "{\"useCase\":\"ecommerce\",\"entities\":[{\"name\":\"lamp\",\"type\":[\"item\"]}]}").getAsJsonObject());
        return tile;
    }

    @Test
    public void aTileSavedAsAnAdComesBackWithItsCategorysExpiryAndItsClick() {
        AppComponent graph = ((AndroidApplication) AppHost.app()).getAppComponent();
        AdRepository ads = new AdRepository(AppHost.app(), graph.adProvider(), graph.adSettings());
        long now = System.currentTimeMillis();

        // users of type A get no contextual ads
        AdConfig.adsEnabled = true;
        AdTracker.setAdVariant(0);
        assertError("User Type A does not have contextual ads", () -> first(ads.saveTileDeferred(tile("amazon", now))));
        AdTracker.setAdVariant(1);

        assertEquals(true, first(ads.saveTileDeferred(tile("amazon", now))));
        List<?> saved = (List<?>) first(ads.fetchAdsDeferred());
        assertEquals(1, saved.size());
        AdEntry entry = (AdEntry) saved.get(0);
        assertEquals("Desk lamp", entry.mTitle);
        assertEquals("lamp", entry.mExtra);
        // one entry a category and source: saving the tile again replaces it
        first(ads.saveTileDeferred(tile("amazon", now)));
        assertEquals(1, ((List<?>) first(ads.fetchAdsDeferred())).size());
        // an entry whose own time is up is no longer shown, but while its category lasts it is
        // offered for an update, with the category's expiry (a week after the message)
        entry.mExpiryTime = now - 1;
        first(ads.saveEntryDeferred(entry));
        assertTrue(((List<?>) first(ads.fetchAdsDeferred())).isEmpty());
        AdEntry updatable = (AdEntry) ((List<?>) first(ads.loadCategoriesDeferred())).get(0);
        assertEquals(now + AdConfig.cacheLifetime * 1000L, updatable.mExpiryTime);
        updatable.mClicked = true;
        first(ads.updateClickDeferred(updatable));
        assertTrue(((AdEntry) ((List<?>) first(ads.loadCategoriesDeferred())).get(0)).mClicked);

        // an unsupported source, and a message older than the cache, are not saved
        assertError("Unsupported ad", () -> first(ads.saveTileDeferred(tile("cinema", now))));
        assertError("Old message", () -> first(ads.saveTileDeferred(
                tile("amazon", now - AdConfig.cacheLifetime * 1000L - 60000L))));
    }

    @Test
    public void theLoadedAdsAreHandedOnOnceEvenWhenTheTableChangesAfterwards() throws Exception {
        AppComponent graph = ((AndroidApplication) AppHost.app()).getAppComponent();
        AdRepository ads = new AdRepository(AppHost.app(), graph.adProvider(), graph.adSettings());
        long now = System.currentTimeMillis();
        AdConfig.adsEnabled = true;
        AdTracker.setAdVariant(1);
        first(ads.saveTileDeferred(tile("amazon", now)));
        // observeOn sets up its queue in onSubscribe, so the list reaches it only after that call
        ads.fetchAdsDeferred().observeOn(Schedulers.io()).test().awaitCount(1).assertValueCount(1);

        assertOneList(ads.fetchAdsDeferred().subscribeOn(Schedulers.io()).test(), ads.saveTileDeferred(tile("sephora", now)));
        assertOneList(ads.loadCategoriesDeferred().subscribeOn(Schedulers.io()).test(), ads.saveTileDeferred(tile("hotel", now)));
    }

    /** Another ad saved once the list is handed on: the observer gets no second list, and completes once. */
    private static void assertOneList(TestObserver<Object> loaded, Observable<?> saveAnother) throws InterruptedException {
        loaded.awaitCount(1);
        first(saveAnother);
        for (int i = 0; i < 50 && loaded.valueCount() < 2; i++) {
            Thread.sleep(100);
        }
        loaded.assertValueCount(1);
        assertEquals(1, loaded.completions());
    }

    /** As the app's interactors run them: subscribed on the io scheduler. */
    private static Object first(Observable<?> work) {
        return work.subscribeOn(Schedulers.io()).blockingFirst();
    }

    private static void assertError(String message, Runnable run) {
        try {
            run.run();
        } catch (RuntimeException e) {
            assertEquals(message, e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            return;
        }
        throw new AssertionError("no error: " + message);
    }
}
