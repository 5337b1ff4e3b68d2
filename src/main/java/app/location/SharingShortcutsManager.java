/*
 * Edits the recipients list obtained from AppServices in place, matching entries by thread-id
 * string or by phone number. Changes are written through SharedPreferenceManager.saveTopContacts.
 * refreshShortcuts hands pushShortcuts to Utils.runAsync, which rebuilds up to four dynamic share
 * shortcuts from the front of that list. The list order therefore decides which recipients are
 * published and their rank, and moveThreadToTop is what promotes a thread to the first slot.
 */
package app.location;

import app.messaging.SharedPreferenceManager;
import app.messaging.AppServices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.core.AppConstants;
import app.core.Utils;

import app.utils.Logger;

import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.launch.LaunchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the recipients list in AppServices, its SharedPreferenceManager copy and the published share shortcuts in
 * step. Each mutator saves the list, and most also call refreshShortcuts.
 */
public abstract class SharingShortcutsManager {

    private static final String TAG = "SharingShortcutsManager";

    /**
     * Only the first matching recipient is renamed. With no match, nothing is saved and nothing is
     * refreshed.
     */
    public static void updateDisplayName(Context context, long id, String displayName) {
        ArrayList<TopContact> topContacts = AppServices.getInstance().getRecipients();

        for (TopContact topContact : topContacts) {
            // Thread ids are stored as strings, so the long is turned into text first; for
            // example, id 42 matches "42". getThreadId() must not be null, since equals is called
            // on it.
            if (topContact.getThreadId().equals(String.valueOf(id))) {
                topContact.setDisplayName(displayName);
                refreshShortcuts(context);
                SharedPreferenceManager.getInstance(context).saveTopContacts(topContacts);
                break;
            }
        }
    }

    /**
     * Same lookup as updateDisplayName, keyed on the thread's id, and it sets the inbox type
     * instead; with no match it does nothing.
     */
    public static void updateInboxType(Context context, ThreadModel thread, int inboxType) {
        ArrayList<TopContact> topContacts = AppServices.getInstance().getRecipients();

        for (TopContact topContact : topContacts) {
            if (topContact.getThreadId().equals(String.valueOf(thread.getThreadId()))) {
                topContact.setInboxType(inboxType);
                refreshShortcuts(context);
                SharedPreferenceManager.getInstance(context).saveTopContacts(topContacts);
                break;
            }
        }
    }

    /**
     * For each new thread, copies getCustomTitle(true) onto the recipient with the same thread id.
     * It saves once after the loop and does not call refreshShortcuts, so published shortcut
     * labels change only on a later refresh. A null title is stored as is, and pushShortcuts then
     * falls back to the phone number.
     */
    public static void refreshCustomTitles(Context context, ArrayList<ThreadModel> newThreads) {
        ArrayList<TopContact> topContacts = AppServices.getInstance().getRecipients();

        for (ThreadModel thread : newThreads) {
            long id = thread.getThreadId();
            String title = thread.getCustomTitle(true);

            for (TopContact topContact : topContacts) {
                if (topContact.getThreadId().equals("" + id)) {
                    topContact.setDisplayName(title);
                    break;
                }
            }
        }

        SharedPreferenceManager.getInstance(context).saveTopContacts(topContacts);
    }

    /**
     * The shortcut id is the thread id, so publishing the same thread again reuses its id. The
     * icon is null when the recipient has no bitmap.
     */
    private static ShortcutInfoCompat buildShortcut(Context ctx, String id, int rank, String label,
            IconCompat gpPhoto, Intent intent, Set<String> categories) {
        ShortcutInfoCompat.Builder builder =
                new ShortcutInfoCompat.Builder(ctx, id)
                        .setShortLabel(label)
                        .setIcon(gpPhoto)
                        .setIntent(intent)
                        .setLongLived(true)
                        .setCategories(categories)
                        .setRank(rank);
        return builder.build();
    }

    /**
     * An empty or null recipients list returns before anything is removed, so shortcuts that were
     * already published stay in place.
     */
    private static void pushShortcuts(
            int maxShortcuts, Context context, String directShareShortcutId) {
        ArrayList<ShortcutInfoCompat> shortcuts = new ArrayList<>();

        ArrayList<TopContact> topContacts = AppServices.getInstance().getRecipients();

        if (topContacts == null || topContacts.isEmpty()) {
            return;
        }

        // The same category string is set on each shortcut and added to each launch intent.
        Set<String> categories =
                new HashSet<>(
                        Collections
                                .singletonList(
                                        "com.messages.chat.category.TEXT_SHARE_TARGET"));

        // Stops at whichever limit comes first. For example, with 6 recipients, maxShortcuts 4 and
        // the second recipient lacking both a name and a number, shortcuts are built from indexes
        // 0, 2, 3 and 4.
        for (int i = 0; i < topContacts.size() && shortcuts.size() < maxShortcuts; i++) {
            TopContact topContact = topContacts.get(i);
            String name = topContact.getDisplayName();

            Logger.logDebug(TAG, "Currently looping on " + name);

            if (name == null || name.isEmpty()) {
                name = topContact.getPhoneNumber();
            }

            // A recipient with neither a display name nor a phone number is skipped and does not
            // count toward maxShortcuts.
            if (name == null || name.isEmpty()) {
                Logger.logDebug(TAG, "Continue");
                continue;
            }

            Intent intent = new Intent(context, LaunchActivity.class);
            intent.putExtra(directShareShortcutId, true);
            // Long.parseLong throws NumberFormatException on a non-numeric thread id. This runs
            // outside the try block, so the exception leaves pushShortcuts.
            intent.putExtra(AppConstants.getShortcutIdExtra(), Long.parseLong(topContact.getThreadId()));
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.addCategory("com.messages.chat.category.TEXT_SHARE_TARGET");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The rank is the list index i, not the count of shortcuts built, so skipped entries
            // leave gaps; in the example above the ranks are 0, 2, 3 and 4.
            shortcuts.add(buildShortcut(context,
                                        topContact.getThreadId(),
                                        i,
                                        name,
                                        toIconCompat(topContact.getBitmap()),
                                        intent,
                                        categories));
        }

        Logger.logError(TAG, "Pushing " + shortcuts.size() + " shortcuts");

        // Removing all dynamic shortcuts first makes the new list replace the old set rather than
        // add to it. An exception from either call is only logged, and if it comes from the add,
        // no dynamic shortcuts remain.
        try {
            ShortcutManagerCompat.removeAllDynamicShortcuts(context);
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
        } catch (Exception e) {
            Logger.logError(TAG, "Failed to push direct share shortcuts : " + e.getMessage());
        }
    }

    private static IconCompat toIconCompat(Bitmap resource) {
        if (resource != null) {
            return IconCompat.createWithBitmap(resource);
        }

        return null;
    }

    /**
     * Schedules a push capped at 4 shortcuts, and each launch intent carries the extra key
     * "chat_shortcut" set to true.
     */
    public static void refreshShortcuts(Context ctx) {
        Utils.runAsync(
                () ->
                        pushShortcuts(
                                4,
                                ctx,
                                "chat_shortcut"));
    }

    /**
     * Removes the first recipient with a non-blank, matching thread id. The list is then stored
     * back in AppServices and saved, and shortcuts are refreshed even when nothing was removed.
     */
    public static void removeThread(Context context, ThreadModel threadModel) {
        ArrayList<TopContact> cachedContacts = AppServices.getInstance().getRecipients();

        int index = -1;
        for (int i = 0; i < cachedContacts.size(); i++) {
            String id = cachedContacts.get(i).getThreadId();
            // Blank ids are skipped here, whereas the other thread-id lookups call equals on
            // getThreadId() directly.
            if (!Utils.isNullOrBlank(id) && id.equals("" + threadModel.getThreadId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            cachedContacts.remove(index);
        }

        AppServices.getInstance().setRecipients(cachedContacts);

        SharedPreferenceManager.getInstance(context).saveTopContacts(cachedContacts);

        refreshShortcuts(context);
    }

    /**
     * Only recipients with exactly one contact are compared, using normalized numbers, so a group
     * that contains the number is kept. At most one entry is removed.
     */
    public static void removeContact(Context context, String phoneNumber) {
        ArrayList<TopContact> cachedContacts = AppServices.getInstance().getRecipients();

        int index = -1;
        for (int i = 0; i < cachedContacts.size(); i++) {
            if (cachedContacts.get(i).getContacts().size() == 1) {
                String existingPhoneNumber = cachedContacts.get(i).getContacts().get(0).getPhoneNumber();
                String normalizedExisting = Utils.normalizePhoneNumber(context, existingPhoneNumber);
                String normalizedRemove = Utils.normalizePhoneNumber(context, phoneNumber);

                // normalizedExisting must not be null, since equals is called on it.
                if (normalizedExisting.equals(normalizedRemove)) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            cachedContacts.remove(index);
        }

        AppServices.getInstance().setRecipients(cachedContacts);

        SharedPreferenceManager.getInstance(context).saveTopContacts(cachedContacts);

        refreshShortcuts(context);
    }

    /**
     * For each given contact, removes at most one recipient: the first whose number
     * Utils.isSameNumber accepts.
     */
    public static void removeContacts(Context context, ArrayList<ContactModel> contacts) {
        AppServices settings = AppServices.getInstance();
        ArrayList<TopContact> cachedContacts = settings.getRecipients();

        int index = -1;
        for (int i = 0; i < contacts.size(); i++) {
            for (int j = 0; j < cachedContacts.size(); j++) {
                String contact = cachedContacts.get(j).getPhoneNumber();
                String normalizedContact = contacts.get(i).getPhoneNumber();

                if (Utils.isSameNumber(context, contact, normalizedContact)) {
                    index = j;
                    break;
                }

            }

            if (index != -1) {
                cachedContacts.remove(index);
                // Resetting index keeps one contact's match from carrying over to the next. Each
                // search restarts on the shifted list; for example, after index 1 is removed, an
                // entry formerly at 3 is found at 2.
                index = -1;
            }
        }

        settings.setRecipients(cachedContacts);

        SharedPreferenceManager.getInstance(context).saveTopContacts(cachedContacts);

        refreshShortcuts(context);
    }

    /**
     * Each removeThread call saves and refreshes on its own, and then the list read before the
     * loop is stored and saved once more. With n threads this makes n+1 saves and n+1 refresh
     * calls.
     */
    public static void removeThreads(Context context, ArrayList<ThreadModel> threads) {
        ArrayList<TopContact> cachedContacts = AppServices.getInstance().getRecipients();

        for (int i = 0; i < threads.size(); i++) {
            removeThread(context, threads.get(i));
        }

        AppServices.getInstance().setRecipients(cachedContacts);

        SharedPreferenceManager.getInstance(context).saveTopContacts(cachedContacts);

        refreshShortcuts(context);
    }

    /**
     * Putting the thread at index 0 gives its shortcut rank 0 and keeps it within the four that
     * are pushed.
     */
    public static void moveThreadToTop(Context context, ThreadModel threadModel) {
        AppServices settings = AppServices.getInstance();

        ArrayList<TopContact> cachedContacts = settings.getRecipients();


        int index = -1;
        for (int i = 0; i < cachedContacts.size(); i++) {
            if (cachedContacts.get(i).getThreadId().equals("" + threadModel.getThreadId())) {
                index = i;
                break;
            }
        }

        // Fallback match on title and phone number when no thread id matches. The title may be
        // null here, but the phone number must not be.
        if (index == -1) {
            for (int i = 0; i < cachedContacts.size(); i++) {
                String title = cachedContacts.get(i).getDisplayName();
                String phoneNumber = cachedContacts.get(i).getPhoneNumber();

                if (title != null && title.equals(threadModel.getTitle())
                        && phoneNumber.equals(threadModel.getPhoneNumber())) {
                    index = i;
                    break;
                }
            }
        }

        // Removing and then inserting at 0 keeps one entry per recipient; for example, [A, B, C]
        // with C matched becomes [C, A, B].
        if (index != -1) {
            TopContact topContact = cachedContacts.get(index);

            cachedContacts.remove(topContact);
            cachedContacts.add(0, topContact);
        } else {
            // A new entry is built from the thread's own contacts or, if it has none, from the
            // thread cached in AppServices under its id string. If neither exists, the list is
            // saved unchanged.
            if (threadModel.getContacts().size() != 0) {
                cachedContacts.add(0, new TopContact(threadModel, threadModel.getContacts()));
            } else {

                ThreadModel storedThread = (ThreadModel) settings.getCache().get("" + threadModel.getThreadId());
                if (storedThread != null) {
                    cachedContacts.add(0, new TopContact(storedThread, storedThread.getContacts()));
                }
            }
        }

        settings.setRecipients(cachedContacts);

        SharedPreferenceManager.getInstance(context).saveTopContacts(cachedContacts);

        refreshShortcuts(context);
    }

}
