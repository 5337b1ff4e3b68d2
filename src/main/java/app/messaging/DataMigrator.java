/*
 * Process-wide singleton that compares the version code saved in preferences with the installed
 * package's version code. When the saved version is below a threshold, it moves each thread's
 * draft from its old recipient key to its new one, deletes draft keys that no thread used, and
 * logs how many were removed. Both versions are read once at construction. migrateDrafts saves the
 * current version at the end, so the migration runs once per version change.
 */
package app.messaging;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.ErrorReporter;
import app.core.Utils;

public class DataMigrator {
    private static volatile DataMigrator instance;
    private final SharedPreferenceManager settings;
    private final int currentVersion;
    private final int savedVersion;

    private static final boolean isDebug = Utils.isFlagEnabled();
    /**
     * Saved versions below this threshold get the draft migration; the threshold depends on
     * Utils.isFlagEnabled().
     */
    private static final int migrationLimit = isDebug ? 149 : 172;

    private DataMigrator(Context context) {
        settings = SharedPreferenceManagerBase.getInstance(context);
        savedVersion = settings.getAvailability();
        // Defaults to the saved version, so if the package lookup fails the two versions are equal
        // and migrateDrafts does nothing.
        int versionCode = savedVersion;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        currentVersion = versionCode;
    }

    /**
     * Double-checked locking on the volatile field. The context from the first call is kept, and
     * later contexts are ignored.
     */
    public static DataMigrator getInstance(Context context) {
        if (instance == null) {
            synchronized (DataMigrator.class) {
                if (instance == null) {
                    instance = new DataMigrator(context);
                }
            }
        }

        return instance;
    }

    public void migrateDrafts(List threads) {
        // Returns without saving the version, since the stored value already matches.
        if (savedVersion == currentVersion) {
            return;
        }

        if (savedVersion < migrationLimit) {
            try {
                // The keys are read before the loop writes any new drafts.
                Set mapKeys = settings.getAllEntries().keySet();
                ArrayList usedKeys = new ArrayList();

                ThreadModel[] threadArray = (ThreadModel[]) threads.toArray(new ThreadModel[0]);
                for (int i = 0; i < threadArray.length; i++) {
                    ThreadModel thread = threadArray[i];
                    List recipients = ContactModel.getRecipientsAsStringListDeprecated1(thread.getContacts());
                    List newRecipients = ContactModel.getRecipientsAsStringList(thread.getContacts());
                    String draft = (String) settings.getDraftPair(recipients).second;
                    settings.clearDrafts(recipients);
                    if (!Utils.isNullOrBlank(draft)) {
                        settings.saveDraftForList(newRecipients, draft);
                        // Records the old-style key of each thread that had a draft; the purge
                        // below keeps only keys in this list.
                        String key = settings.toDraftKey(recipients.toString());
                        if (!Utils.isNullOrBlank(key)) {
                            usedKeys.add(key);
                        }
                    }
                }

                int removed = 0;

                for (Object reminderObj : mapKeys) {
                    String key = (String) reminderObj;
                    String draftKey = settings.toDraftKey(key);
                    // Keys that give a blank draft key are treated as non-drafts and kept.
                    if (!Utils.isNullOrBlank(draftKey) && !usedKeys.contains(draftKey)) {
                        settings.removeKey(key);
                        removed++;
                    }
                }

                if (removed > 0) {
                    // Reported as a non-fatal exception, and only when at least one key was
                    // removed.
                    ErrorReporter.logException("DataMigration", new IllegalArgumentException(
                            "Not a crash: Purged " + removed + " draft keys" +
                                    " from version " + savedVersion + " to version " + currentVersion));
                }
            } catch (Throwable e) {
                // A failure is reported and the version is still saved below, so the migration is
                // not retried.
                ErrorReporter.logException("DataMigration", e);
            }
        }

        saveVersion();
    }

    /**
     * Public so callers can record the installed version without running the migration.
     */
    public void saveVersion() {
        settings.setAvailability(currentVersion);
    }
}
