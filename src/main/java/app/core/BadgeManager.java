package app.core;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import app.messaging.ThreadUnreadRepository;

import app.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;

import java.lang.ref.WeakReference;


/**
 * Keeps the launcher badge and the silent hidden-message notification in step with unread counts.
 */
public abstract class BadgeManager {

    /**
     * Each pending flag blocks a second unread-count fetch of its kind until a callback of the
     * first one clears it.
     */
    private static boolean retryPending;
    private static boolean cleanupPending;
    private static boolean hiddenPending;
    /**
     * volatile because it is set on an io thread and cleared on the main thread.
     */
    private static volatile boolean isUpdating;

    public static void scheduleCleanup(final Context ctx) {
        try {
            // cleanupPending stays set until the fetch's second callback runs, so calls in between
            // do nothing.
            if (!cleanupPending) {
                cleanupPending = true;
                final NotificationManager notifMgr =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                new ThreadUnreadRepository(ctx).fetchUnreadCount(
                        unreadCount -> applyBadgeUpdate(notifMgr, ctx, unreadCount),
                        () -> clearCleanupPending());
            }
        } catch (Throwable ex) {
            ErrorReporter.logThrowable(ex, "Crash in notification");
        }
    }

    private static void setHuaweiBadge(final Context ctx, final int count) {
        Intent launch =
            ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Without a launch intent there is no component class to report, so nothing is sent.
        if (launch == null) {
            Logger.logDebug(
                    "ICON BADGE MANAGER",
                    "Unable to find launch intent for package "
                            + ctx.getPackageName());
            return;
        }

        ComponentName cn = launch.getComponent();

        Bundle extras = new Bundle();
        // These extra keys and the "change_badge" method are what that launcher's content provider
        // reads.
        extras.putString("package", ctx.getPackageName());
        extras.putString("class", cn.getClassName());
        extras.putInt("badgenumber", count);
        Uri huaweiUri = Uri.parse(
                "content://com.huawei.android.launcher.settings/badge/");
        ctx.getContentResolver().call(huaweiUri, "change_badge", null, extras);
    }

    private static void updateOrCancelHidden(final Context ctx,
                                             int totalCount,
                                             NotificationManager notifMgr) {
        Logger.logDebug("ICON BADGE MANAGER", "UpdateOrCancelHiddenNotification");
        StatusBarNotification[] notifs = notifMgr.getActiveNotifications();
        try {

            // The badge is set first, so it updates even if reposting the notification below
            // fails.
            setBadgeCount(ctx, totalCount);

            for (int i = 0; i < notifs.length; i++) {
                StatusBarNotification notif = notifs[i];
                // Only the first "message_hidden" notification is considered; the loop breaks
                // after it.
                if (notif.getTag() != null &&
                        notif.getTag().equals("message_hidden")) {
                    int badgeCount = computeBadgeCount(totalCount, notifMgr);
                    // Acts only when the shown number is stale or 0.
                    if ((notif.getNotification().number != badgeCount) ||
                            (notif.getNotification().number == 0)) {
                        // The notification is cancelled for id -1360 or when nothing is unread,
                        // and reposted only when something is unread.
                        if (notif.getId() == -1360 || totalCount == 0) {
                            notifMgr.cancel(notif.getTag(), notif.getId());
                        }

                        if (totalCount > 0) {
                            SmsNotificationManager.notifySilentHidden(
                                    ctx, totalCount, badgeCount, notifMgr
                            );
                        }
                    }
                    break;
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.logThrowable(ex, "Crash in notification");
        }
    }

    public static void updateBadgeAsync(final Context ctx, final int notifTag) {

        // A weak reference lets the io task run without keeping ctx reachable. The application
        // context is the fallback.
        final WeakReference<Context> weakCtx = new WeakReference<>(ctx);
        Completable.fromAction(() -> clearBadgeNotifications(weakCtx, notifTag)).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Example: unread 10, two "message" notifications with numbers 3 and 4, and one with id 1337
     * give 10 - 7 + 1 = 4. On failure the unread count is returned unchanged.
     */
    public static int computeBadgeCount(int unreadCount, NotificationManager notifMgr) {
        int hiddenCount;
        int regularCount;
        try {
            StatusBarNotification[] notifs = notifMgr.getActiveNotifications();
            hiddenCount = 0;
            regularCount = 0;
            for (int i = 0, n = notifs.length; i < n; ++i) {
                StatusBarNotification notif = notifs[i];
                if (notif.getId() == 1337) {
                    ++hiddenCount;
                }
                if (notif.getTag() != null &&
                        notif.getTag().equals("message")) {
                    regularCount += notif.getNotification().number;
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.logThrowable(ex, "Crash in notification");
            return unreadCount;
        }
        return unreadCount - regularCount + hiddenCount;
    }

    public static int computeBadgeCountFor(int unreadCount, Context ctx) {
        NotificationManager notifMgr =
            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        return computeBadgeCount(unreadCount, notifMgr);
    }

    private static void onRetryUpdate(final WeakReference<Context> weakCtx,
                                       final NotificationManager notifMgr,
                                       int count) {
        retryPending = false;
        updateOrCancelHidden(weakCtx.get(), count, notifMgr);
    }

    private static void clearRetryPending() {
        retryPending = false;
    }

    private static void clearBadgeNotifications(final WeakReference<Context> weakCtx,
                                                  final int notifTag) {
        // With no context and no application instance there is nothing to cancel.
        Context resolved = (Context) weakCtx.get();
        if (resolved == null) {
            if (com.prirara.chat.sms.AndroidApplicationBase.getInstance() == null)
                return;
            resolved =
                com.prirara.chat.sms.AndroidApplicationBase.getInstance().getApplicationContext();
        }
        final Context finalCtx = resolved;

        int previewMode =
            SharedPreferenceManagerBase.getInstance(finalCtx).getNotificationPreviewMode();

        // A pinned thread keeps its notification.
        if (ChatBubbleActivity.isThreadPinned(notifTag))
            return;

        NotificationManager notifMgr =
            (NotificationManager) finalCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Clears both the untagged notification and the one tagged "message" for this id.
        notifMgr.cancel(notifTag);
        try {
            notifMgr.cancel("message", notifTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            SharedPreferenceManagerBase.getInstance(finalCtx).removeNotifTemplate(notifTag);
        } catch (Throwable ex) {
            // If logging the failure also throws, the hidden-notification refresh below is
            // skipped.
            try {
                StringUtils.logError("ICON BADGE MANAGER", ex);
            } catch (Throwable ex2) {
                ErrorReporter.logThrowable(ex2, "Crash in notification");
                return;
            }
        }
        try {
            // Only preview mode 2 refetches the unread count to refresh the hidden notification.
            if ((previewMode == 2) && !retryPending) {
                retryPending = true;
                final WeakReference<Context> finalWeakCtx2 =
                    new WeakReference<>(finalCtx);
                new ThreadUnreadRepository(finalCtx).fetchUnreadCount(
                        unreadCount -> onRetryUpdate(finalWeakCtx2, notifMgr, unreadCount),
                        () -> clearRetryPending());
            }
        } catch (Throwable ex) {
            ErrorReporter.logThrowable(ex, "Crash in notification");
        }
    }

    private static void onHiddenCountUpdate(final Context ctx,
                                             final int hiddenCount,
                                             final NotificationManager notifMgr,
                                             int unreadCount) {
        hiddenPending = false;
        // Adds the fetched unread count to the hidden count. onHiddenUpdateDone uses the hidden
        // count alone.
        updateOrCancelHidden(ctx, hiddenCount + unreadCount, notifMgr);
    }

    private static void onHiddenUpdateDone(final Context ctx,
                                            final int hiddenCount,
                                            final NotificationManager notifMgr) {
        hiddenPending = false;
        updateOrCancelHidden(ctx, hiddenCount, notifMgr);
    }

    private static Boolean refreshNotificationBadges(final Context ctx) {
        Logger.logDebug("ICON BADGE MANAGER",
                "Update notifications with preview mode : " +
                        SharedPreferenceManagerBase.getInstance(ctx)
                                .getNotificationPreviewMode());
        // Cleared by onRefreshDone on the main thread, or below when an exception is caught.
        isUpdating = true;
        int totalMsgCount = 0;
        int hiddenCount = 0;
        try {
            final NotificationManager notifMgr =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            StatusBarNotification[] notifs = notifMgr.getActiveNotifications();
            SharedPreferenceManager prefMgr =
                SharedPreferenceManagerBase.getInstance(ctx);

            // Counted in its own pass so that the value captured below covers every notification.
            for (StatusBarNotification notif : notifs) {
                if (notif.getId() == 1337) ++hiddenCount;

            }

            for (StatusBarNotification notif : notifs) {
                if (notif.getTag() != null &&
                        notif.getTag().equals("message")) {

                    totalMsgCount +=
                        SmsNotificationManager.loadMessagesFromNotification(
                            notif, prefMgr).size();
                } else if (notif.getTag() != null &&
                           notif.getTag().equals("message_hidden")) {

                    if (!hiddenPending) {
                        hiddenPending = true;
                        final int finalHiddenCount = hiddenCount;
                        new ThreadUnreadRepository(ctx).fetchUnreadCount(
                                unreadCount -> onHiddenCountUpdate(ctx, finalHiddenCount, notifMgr, unreadCount),
                                () -> onHiddenUpdateDone(ctx, finalHiddenCount, notifMgr));
                    }
                    // Returns early while isUpdating is still true. The badge is then set by
                    // updateOrCancelHidden.
                    return true;
                }
            }

            Logger.logDebug("ICON BADGE MANAGER",
                    "Update : notification ");


            // On success the badge is set twice, the second time with hidden notifications added.
            setBadgeCount(ctx, totalMsgCount);
        } catch (Exception e) {

            e.printStackTrace();
            isUpdating = false;
        }

        // Counts gathered so far are applied even after a failure
        setBadgeCount(ctx, totalMsgCount + hiddenCount);
        return true;
    }

    private static void onRefreshError(final Throwable error) {
        hiddenPending = false;
    }

    private static void onRefreshDone(final Boolean result) {
        isUpdating = false;
    }

    private static void applyBadgeUpdate(final NotificationManager notifMgr,
                                          final Context ctx,
                                          int unreadCount) {
        // Zero unread posts nothing.
        if (unreadCount == 0) return;
        int badgeCount = computeBadgeCount(unreadCount, notifMgr);
        SmsNotificationManager.notifySilentHidden(
                ctx, unreadCount, badgeCount, notifMgr
        );
    }

    private static void clearCleanupPending() {
        cleanupPending = false;
    }

    private static void sendBadgeCount(Context ctx, int badgeCount) {
        // Exact, case-sensitive match on the manufacturer. Every other device gets the badge
        // broadcast.
        if ((Build.MANUFACTURER).equals("HUAWEI")) {
            setHuaweiBadge(ctx, badgeCount);
        } else {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name",
                    ctx.getPackageName());
            intent.putExtra("badge_count_class_name",
                    StringUtils.getLauncherActivity(ctx));
            ctx.sendBroadcast(intent);
        }
    }

    public static void refreshBadges(final Context ctx) {
        // Skips while a refresh is running. The flag is set inside the callable, not here.
        if (isUpdating) return;
        Single.fromCallable(
                () -> refreshNotificationBadges(ctx))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(error -> onRefreshError(error))
                .subscribe(result -> onRefreshDone(result));
    }

    /**
     * Exceptions are printed and swallowed, so a badge failure never stops the caller.
     */
    public static void setBadgeCount(Context ctx, int count) {
        try {

            Logger.logDebug("ICON BADGE MANAGER",
                    "set badge count to " + count);
            sendBadgeCount(ctx, count);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
