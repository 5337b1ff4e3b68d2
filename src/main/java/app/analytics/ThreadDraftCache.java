/*
 * Process-wide cache of ThreadModel objects keyed by thread id, created lazily by getInstance with
 * double-checked locking on a volatile field. saveDrafts and replaceDrafts store batches of
 * threads, putThread stores one, and applyDraft copies a cached draft onto another copy of the
 * same thread. The static flags affect only the log lines.
 */
package app.analytics;

import android.content.Context;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.HashMap;

import app.core.StringUtils;

import app.utils.MChatPreferences;

public class ThreadDraftCache {
    private volatile static ThreadDraftCache instance;
    public HashMap threads;
    /**
     * -1 means no cleared thread; the next saveDrafts that meets this id logs it as cleared and
     * resets it to -1.
     */
    private static long clearedThreadId = -1;
    /**
     * Only revealDrafts assigns this, so once true it stays true; until then, logs print a masking
     * text instead of the draft.
     */
    private static boolean draftsRevealed = false;


    private ThreadDraftCache() {
        if (instance == null) {
            threads = new HashMap();
        }
    }

    public static ThreadDraftCache getInstance() {
        if (instance == null) {
            synchronized (ThreadDraftCache.class) {
                if (instance == null) {
                    instance = new ThreadDraftCache();
                }
            }
        }
        return instance;
    }

    public static void setClearedThreadId(long id) {
        clearedThreadId = id;
    }

    public static void revealDrafts() {
        draftsRevealed = true;
    }

    public void clear() {
        threads = new HashMap();
    }

    public boolean containsThread(long threadId) {
        return threads.containsKey(threadId);
    }

    public ThreadModel getThread(long threadId) {
        return (ThreadModel) threads.get(threadId);
    }

    public void replaceDrafts(Context context, ThreadModel... threads) {
        clear();
        saveDrafts(context, threads);
    }

    public void saveDrafts(Context context, ThreadModel... threads) {
        // Only the first 15 threads are stored: passing 20 leaves the last 5 neither logged nor
        // cached.
        for (int i = 0; i < Math.min(15, threads.length); i++) {
            ThreadModel thread = threads[i];
            String draft = thread.getRawDraft();
            if (clearedThreadId == thread.getThreadId() || !StringUtils.isNullOrBlank(draft)) {
                MChatPreferences.appendLog(AndroidApplicationBase.getAppContext(), "4. save()");
                String log = " (" + thread.getThreadId() + (clearedThreadId == thread.getThreadId() ? " = cleared draft)" : ")");
                if (clearedThreadId == thread.getThreadId()) {
                    clearedThreadId = -1;
                }
                MChatPreferences.appendLog(context, "      > saving draft in saved threads list : \"" + (!draftsRevealed ? "[obfuscated]" : draft) + "\"" + log);
            }
            this.threads.put(thread.getThreadId(), thread);
        }
    }

    /**
     * Gives the thread the draft its cached copy holds; a thread that is not cached keeps its own.
     */
    public void applyDraft(ThreadModel thread) {
        ThreadModel cached = getThread(thread.getThreadId());
        // Skips a thread that is itself the cached object; for a copy, the cached draft replaces
        // its own, even when that draft is null.
        if (cached != null && cached != thread) {
            thread.setDraft(cached.getRawDraft());
        }
    }

    public void putThread(ThreadModel thread) {
        threads.put(thread.getThreadId(), thread);
    }
}
