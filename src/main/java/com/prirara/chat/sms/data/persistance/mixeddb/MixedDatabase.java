package com.prirara.chat.sms.data.persistance.mixeddb;

import dao.PendingMessageDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import dao.SpamFilterDao;

import android.content.Context;

import t0.p_2;
import t0.q_2;

import x0.g_2;

public abstract class MixedDatabase extends q_2 {

    public abstract PendingMessageDao getPendingMessageDao();

    public abstract PreviewEntryDao getPreviewEntryDao();

    public abstract RcsGroupDao getRcsGroupDao();

    public abstract RetryEntryDao getRetryEntryDao();

    public abstract SpamEntryDao getSpamEntryDao();

    public abstract SpamFilterDao getSpamFilterDao();

    private static volatile MixedDatabase instance;

    /**
     * Double-checked locking. The unlocked read keeps later calls lock-free, and the second check
     * inside the lock stops two racing threads from each building a database.
     */
    public static MixedDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MixedDatabase.class) {
                if (instance == null) {
                    // The application context outlives any Activity, so this static instance never
                    // holds a screen.
                    instance = (MixedDatabase) p_2.a(context.getApplicationContext(), MixedDatabase.class, "mixed.db")
                            .b(MIGRATION_2_3)
                            .e()
                            .d();
                }
            }
        }
        return instance;
    }

    // Schema 2 -> 3: adds the pending_message table
    private static final u0.b_2 MIGRATION_2_3 = new u0.b_2(2,3) {
        @Override
        public void a(g_2 database) {
            // Keep this DDL identical to the pending_message statement in MixedDatabase_Impl, or a
            // migrated database fails that class's schema check.
            database.D("CREATE TABLE IF NOT EXISTS `pending_message` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payload` TEXT NOT NULL, " +
                    "`date` INTEGER NOT NULL, `t_id` INTEGER NOT NULL)");
        }
    };

}
