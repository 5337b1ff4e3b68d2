/*
 * Keeps one Room database in the process, stored in the file events.db, and exposes its event DAO.
 * The database is built lazily on the first call to getInstance.
 */
package com.prirara.chat.sms.data.persistance.eventdb;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import db.EventDao;

/**
 * Room database of the analytics events waiting to be uploaded (table BgrAnalyticsEvent).
 */
public abstract class BDEventDatabase extends RoomDatabase {

    public abstract EventDao eventDao();

    /**
     * Volatile, so a thread passing the unlocked null check in getInstance sees a fully built
     * database.
     */
    private static volatile BDEventDatabase instance;

    public static BDEventDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (BDEventDatabase.class) {
                if (instance == null) {
                    // The application context avoids keeping an activity alive. If the version
                    // changes and no migration exists, the table is dropped and every stored event
                    // is discarded.
                    instance = Room.databaseBuilder(context.getApplicationContext(), BDEventDatabase.class, "events.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
