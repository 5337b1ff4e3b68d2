/*
 * Boots the app under Robolectric and starts it the way the system properties ask. start() first
 * prepares the host, then takes one of three paths, each with an intent built by intent(): it
 * broadcasts to receivers, starts a service, or opens an activity. After settle() lets queued work
 * run, it logs the services that ran, the active notifications and the stored SMS rows. It then
 * walks the screens: show() prints and saves each one, follow() starts the next activity the app
 * launched, and click() applies the next start.click text whenever a screen starts nothing by
 * itself. The shots counter is shared across saves, so PNG names are numbered in capture order.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.gsm.SmsMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README, "Start"): boots the app from its manifest under Robolectric, starts one
 * component as Android would (by default the launcher activity), follows the activities that it
 * starts, and prints each screen's class and texts and saves a PNG of it. Driven by system
 * properties; `mvn -q test -Pstart` runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    /**
     * PNG output directory, overridable with start.out; save() calls mkdirs before every write, so
     * it need not exist beforehand.
     */
    private final File out = new File(System.getProperty("start.out", "target/screens"));
    /**
     * Numbers every saved image in capture order through the %02d prefix. For example, the third
     * save of ChatActivity is written as 03-ChatActivity.png. Past 99 the prefix simply gets
     * wider.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // start.host is a comma list of flags. When the property is unset, split yields a list
        // holding one empty string, which matches none of seed, onboarded or default.
        List<String> host = List.of(System.getProperty("start.host", "").split(","));
        AppHost.startProviders();
        // smsStore runs on every start; it gets true only when seed is listed.
        AppHost.smsStore(host.contains("seed"));
        if (host.contains("onboarded")) {
            AppHost.onboarded();
        }
        if (host.contains("default")) {
            // The default flag calls defaultSmsApp and then grantPermissions, in that order.
            AppHost.defaultSmsApp();
            AppHost.grantPermissions();
        }
        // Stays null on the broadcast and service paths, so the screen walk below begins from
        // whatever activity they launched, found by follow().
        Activity screen = null;
        String sms = System.getProperty("start.sms");
        // A start.sms value alone picks the broadcast path. Its action defaults to SMS_DELIVER,
        // but start.broadcast replaces that default, and start.action overrides both inside
        // intent().
        if (System.getProperty("start.broadcast") != null || sms != null) {
            Intent intent = intent(System.getProperty("start.broadcast", Telephony.Sms.Intents.SMS_DELIVER_ACTION));
            if (sms != null) {
                // start.sms has the form number:text and is split at the first colon, so the text
                // may contain colons. For example, +15550100:hi: there gives the sender +15550100
                // and the text "hi: there". A value without a colon makes indexOf return -1, and
                // substring then throws.
                intent.putExtra("pdus", new Object[] {pdu(sms.substring(0, sms.indexOf(':')), sms.substring(sms.indexOf(':') + 1))});
                // The format extra tells the receiving code to parse the PDU as 3GPP.
                intent.putExtra("format", "3gpp");
            }
            // As Android delivers it: to each receiver that the manifest declares for it, by name
            List<ResolveInfo> receivers = AppHost.app().getPackageManager().queryBroadcastReceivers(intent, 0);
            // start.receiver sends one explicit broadcast to that class and empties the list. The
            // loop below then adds nothing, and the log line prints the component instead of a
            // count.
            if (System.getProperty("start.receiver") != null) {
                intent.setClassName(AppHost.app(), System.getProperty("start.receiver"));
                receivers = List.of();
                AppHost.app().sendBroadcast(intent);
            }
            for (ResolveInfo receiver : receivers) {
                // Each matched receiver gets its own copy of the intent, made explicit by class
                // name, so the shared intent keeps no component for the log line.
                AppHost.app().sendBroadcast(new Intent(intent).setClassName(AppHost.app(), receiver.activityInfo.name));
            }
            System.out.println("broadcast " + intent.getAction() + " -> " + (receivers.isEmpty() ? intent.getComponent() : receivers.size() + " receiver(s)"));
        } else if (System.getProperty("start.service") != null) {
            // asSubclass throws ClassCastException for a class that is not a Service, before
            // anything is created.
            Class<? extends Service> type = Class.forName(System.getProperty("start.service")).asSubclass(Service.class);
            // create() runs first, then startCommand with no flags and start id 1.
            Robolectric.buildService(type, intent(null)).create().startCommand(0, 1);
            System.out.println("service " + type.getName() + " started");
        } else {
            Intent intent = intent(null);
            String type = System.getProperty("start.activity");
            if (type == null) {
                // Without start.activity, the launcher intent from the package manager replaces
                // the one intent() built. In that case start.action, start.data and start.extras
                // are not applied.
                intent = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
                type = intent.getComponent().getClassName();
            }
            screen = AppHost.start(Class.forName(type).asSubclass(Activity.class), intent);
        }
        // Settles once, whichever path ran, before services, notifications and stored rows are
        // read.
        settle();
        // Logs each service returned by runStartedServices by its class name.
        for (Service service : AppHost.runStartedServices()) {
            System.out.println("service " + service.getClass().getName() + " ran");
        }
        for (StatusBarNotification shown : AppHost.app().getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Title and text come from the notification's extras; either may print as null.
            System.out.println("notification " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (sms != null) { // what the app stored of it
            // Looks up the rows whose address is the number before the colon in start.sms, and
            // prints the thread, type and body the app recorded for it.
            try (Cursor stored = AppHost.app().getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {"thread_id", "type", "body"},
                    "address = ?", new String[] {sms.substring(0, sms.indexOf(':'))}, null)) {
                while (stored.moveToNext()) {
                    System.out.println("stored sms: thread " + stored.getLong(0) + ", type " + stored.getInt(1) + ": " + stored.getString(2));
                }
            }
        }
        // A directly started activity is shown first. Otherwise the walk begins at the first
        // activity the broadcast or service launched, and it ends at once if there was none.
        screen = screen != null ? screen : follow();
        // Clicks are used in order, one for each time a screen starts nothing by itself.
        String[] clicks = System.getProperty("start.click", "").split(",");
        // step advances only when a click is made. The loop ends when a screen starts no activity
        // and has no click left.
        for (int step = 0; screen != null; ) {
            show(screen);
            Activity next = follow();
            if (next == null && step < clicks.length && !clicks[step].isEmpty()) {
                click(screen, clicks[step++]);
                next = follow();
                // If the click started nothing, the same screen is shown again. Its changed state
                // then gets a new PNG, and the next click applies to it.
                next = next != null ? next : screen;
            }
            screen = next;
        }
    }

    /** Lets the app's work, and the time its delayed steps and animations wait for, pass. */
    private static void settle() throws InterruptedException {
        // Calls AppHost.idle before and after moving the main looper two seconds ahead. Work
        // posted with delays then runs, and anything it queues in turn is drained.
        AppHost.idle(3000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.idle(500);
    }

    /** An intent with start.action, start.data and start.extras (name=value or name:int|long|bool=value, ';' between). */
    private static Intent intent(String action) {
        // start.action takes precedence over the caller's action, which is only a default. With a
        // null argument and no property set, the intent has no action.
        Intent intent = new Intent(System.getProperty("start.action", action));
        if (System.getProperty("start.data") != null) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        // Entries are split on ';', and each entry at its first '=', so a value may itself contain
        // '='. For example, count:int=3;name=a=b gives the int extra count=3 and the string extra
        // name="a=b". A non-empty entry without '=' makes substring throw.
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            if (extra.isEmpty()) {
                continue;
            }
            String name = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (name.endsWith(":int")) {
                // The suffix is cut off by length: 4 characters for :int, 5 for :long and :bool. A
                // value that does not parse throws NumberFormatException. parseBoolean yields
                // false for anything other than true, in any case.
                intent.putExtra(name.substring(0, name.length() - 4), Integer.parseInt(value));
            } else if (name.endsWith(":long")) {
                intent.putExtra(name.substring(0, name.length() - 5), Long.parseLong(value));
            } else if (name.endsWith(":bool")) {
                intent.putExtra(name.substring(0, name.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(name, value);
            }
        }
        return intent;
    }

    /** An SMS-DELIVER PDU as the radio hands it on: no SMSC address, then the message from the given number. */
    private static byte[] pdu(String from, String text) {
        // encodedMessage holds the deliver TPDU built without an SMSC, stamped with the current
        // time.
        byte[] tpdu = SmsMessage.getDeliverPdu(null, from, text, System.currentTimeMillis()).encodedMessage;
        // The extra leading byte stays 0; as the SMSC-length octet it says no SMSC address
        // follows, the layout a pdus extra carries.
        byte[] pdu = new byte[tpdu.length + 1];
        System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
        return pdu;
    }

    /** Starts, as Android would, the next activity of this app that was started, and lets it settle; null when none. */
    private static Activity follow() throws Exception {
        // Drains the started-activity queue. Intents with no component, or for another package,
        // are logged and skipped. The first intent for this app is started, settled and returned,
        // and any later ones stay queued for the next call.
        for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(AppHost.app().getPackageName())) {
                System.out.println("-> outside the app: " + next);
                continue;
            }
            Activity screen = AppHost.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            settle();
            return screen;
        }
        return null;
    }

    /** Clicks the view showing the given text (or the nearest clickable view around it) or described by it, on a dialog first. */
    private static void click(Activity screen, String text) throws Exception {
        // Only the most recent dialog is checked. If it is no longer showing, the activity's own
        // window is searched instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        // An exact text match on a shown TextView is tried first; a content-description match is
        // used only when there is none.
        View view = AppHost.find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
        if (view == null) {
            view = AppHost.withDescription(root, text);
        }
        if (view == null) {
            System.out.println("click \"" + text + "\": no such text");
            return;
        }
        // Climbs to the nearest clickable ancestor. If there is none, the topmost view reached is
        // clicked, which may do nothing.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        System.out.println("click \"" + text + "\"");
        view.performClick();
        settle();
    }

    /** Prints the screen's class and texts, and those of a dialog it shows, and saves their PNGs. */
    private void show(Activity screen) throws Exception {
        // Screens that have already called finish are marked, because follow() still shows them
        // once before moving on.
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        save(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog " + dialog.getClass().getName());
            // The dialog's PNG is named after the activity with -dialog appended, and it gets its
            // own shot number.
            save(dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-dialog");
        }
    }

    private void save(View root, String name) throws Exception {
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        // A window that was never laid out has width 0. Measuring and laying it out at the display
        // size keeps createBitmap from getting a zero size; with the configured
        // w360dp-h640dp-xhdpi (density 2), that size is 720 by 1280 pixels.
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics size = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, size.widthPixels, size.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   -> " + file.getPath());
    }

    private static void texts(View view, List<String> texts) {
        // Skips a view hidden by itself or by a parent, or lying wholly off screen, together with
        // its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews add nothing. Any view that is also a ViewGroup still has its children
        // visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
