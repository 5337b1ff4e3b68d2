/*
 * Extends AppModule with the ads database, its two DAOs and an AdManager, all built from the
 * module's Context.
 */
package app.di.providers;

import android.content.Context;

import com.prirara.chat.sms.data.persistance.AdsDatabase;
import com.prirara.chat.sms.presentation.messenger.AdManager;

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;
import app.core.MessagingHelper;

public class DatabaseModule extends AppModule {

    public DatabaseModule(Context context) {
        super(context);
    }

    AdCategoryDao provideAdDao(AdsDatabase db) {
        // Reads the DAO off the given database, so the AdsDatabase has to be provided first.
        return db.categoryDao();
    }

    AdEntryDao provideAdSettingsDao(AdsDatabase db) {
        return db.entryDao();
    }

    AdManager provideAdManager(MessagingHelper messagingHelper) {
        // Receives appContext as given rather than its application context.
        return new AdManager(appContext, messagingHelper);
    }

    AdsDatabase provideAdsDatabase() {
        return AdsDatabase.getInstance(appContext.getApplicationContext());
    }
}
