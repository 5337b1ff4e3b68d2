/*
 * Extends the core graph with five DAO accessors and the ad manager; DaggerAppComponent answers
 * each one from a ScopedProvider field.
 */
package app.di;

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;

import com.prirara.chat.sms.presentation.messenger.AdManager;

public interface AppComponent extends CoreComponent {
    SpamFilterDao userSession();

    PreviewEntryDao settings();

    SpamEntryDao dataStore();

    AdManager adManager();

    AdCategoryDao adProvider();

    AdEntryDao adSettings();
}
