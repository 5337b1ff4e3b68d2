/*
 * Declares the Room database stored in mixed.db, with six DAO accessors, and hands out one shared
 * instance for the whole process. getInstance builds that instance once under a class lock and
 * registers the 2-to-3 schema step and a destructive fallback. Callers then reach every table
 * through the DAO getters on the returned object.
 */
package com.prirara.chat.sms.data.persistance.mixeddb;

import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class MixedDatabase extends RoomDatabase {

    public abstract PendingMessageDao getPendingMessageDao();

    public abstract PreviewEntryDao getPreviewEntryDao();

    public abstract RcsGroupDao getRcsGroupDao();

    public abstract RetryEntryDao getRetryEntryDao();

    public abstract SpamEntryDao getSpamEntryDao();

    public abstract SpamFilterDao getSpamFilterDao();

    /**
     * volatile lets the unlocked first check in getInstance see a fully built database that
     * another thread published.
     */
    private static volatile MixedDatabase instance;

    public static MixedDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MixedDatabase.class) {
                if (instance == null) {
                    // The application context is used, so the database does not hold on to
                    // whatever Activity or Service was passed in. When Room finds no chain of
                    // registered migrations from the stored version to the current one,
                    // fallbackToDestructiveMigration makes it drop and recreate the tables instead
                    // of failing, and their rows are lost.
                    instance = (MixedDatabase) Room.databaseBuilder(context.getApplicationContext(), MixedDatabase.class, "mixed.db")
                            .addMigrations(MIGRATION_2_3)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

    // Schema 2 -> 3: adds the pending_message table
    private static final Migration MIGRATION_2_3 = new Migration(2,3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `pending_message` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payload` TEXT NOT NULL, " +
                    "`date` INTEGER NOT NULL, `t_id` INTEGER NOT NULL)");
        }
    };

}
