/*
 * Keeps one Room database in the process, stored in the file ads.db, and hands out its two DAOs.
 * Callers get it through getInstance, and Room supplies the concrete subclass that implements the
 * abstract DAO getters.
 */
package com.prirara.chat.sms.data.persistance;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;

/**
 * Room database of the ads cache: ad categories (ad_categories) and ad entries (ad_entries).
 */
public abstract class AdsDatabase extends RoomDatabase {

    public abstract AdCategoryDao categoryDao();

    public abstract AdEntryDao entryDao();

    /**
     * Written only once, under the class lock. It is volatile so that a thread passing the
     * unlocked null check sees a fully built database.
     */
    private static volatile AdsDatabase instance;

    public static AdsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AdsDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity. If the
                    // schema version changes and no migration exists, Room drops and recreates the
                    // tables, so the cached ads are lost.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AdsDatabase.class, "ads.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
