/*
 * Exercises the chat screen that opens over other apps from an SMS notification. The static
 * helpers are shared with the bubble and Oreo tests. smsDeliver builds the broadcast an incoming
 * SMS arrives with, shows and waitFor search a view tree for a visible text while idling, and
 * openFromReply delivers an SMS, runs the started services and starts the activity from the
 * notification's reply action. The tests then send a reply, attach a sticker, check a link page's
 * geolocation prompt and open a local photo.
 */
package com.prirara.chat.sms.presentation.chat.floatingactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.messaging.SharedPreferenceManagerBase;

import com.google.gson.JsonObject;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import com.stfalcon.chatkit.messages.MessageInput;

import host.AppHost;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ChatFloatingActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        SharedPreferenceManagerBase.getInstance(app).setSmsNotificationsEnabled(true);
    }

    /**
     * Builds an SMS_DELIVER intent whose single pdus entry is a 3GPP PDU from the given sender
     * carrying the text, stamped with the current time.
     */
    static Intent smsDeliver(String from, String text) {
        byte[] tpdu = com.android.internal.telephony.gsm.SmsMessage
                .getDeliverPdu(null, from, text, System.currentTimeMillis()).encodedMessage;
        // A 3GPP SMS PDU opens with the length of the service-centre address. The extra leading
        // byte stays zero, meaning no such address, and the TPDU from getDeliverPdu follows it.
        byte[] pdu = new byte[tpdu.length + 1];
        System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[]{pdu});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /**
     * Searches depth first for a TextView whose text equals the string. A match answers with its
     * own isShown, and a hidden match only yields false for that branch, so the loop goes on and
     * can still find a visible copy among later children.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Idles 200 ms between checks for at most 50 rounds, about ten seconds of looper time, then
     * returns one final check, so false means the text never appeared.
     */
    static boolean waitFor(View root, String text) throws Exception {
        for (int i = 0; i < 50 && !shows(root, text); i++) {
            AppHost.idle(200);
        }
        return shows(root, text);
    }

    /** An SMS from +15550100001 arrives, and the reply action of its notification opens the chat. */
    private ChatFloatingActivity openFromReply() throws Exception {
        app.sendBroadcast(smsDeliver("+15550100001", "Are you coming?"));
        AppHost.runStartedServices();
        // The notification is found by tag message and id 1, the thread of +15550100001 in the
        // seeded store, and actions[0] is its reply action.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("message", 1);
        return AppHost.start(ChatFloatingActivity.class, shadowOf(shown.actions[0].actionIntent).getSavedIntent());
    }

    @Test
    public void replyFromTheNotificationOpensTheThreadOverOtherAppsAndSends() throws Exception {
        ChatFloatingActivity chat = openFromReply();

        View root = chat.getWindow().getDecorView();
        assertTrue(waitFor(root, "Are you coming?"));
        // An older message of the same thread must show too, so the whole thread was loaded and
        // not just the notified text.
        assertTrue(shows(root, "Great, see you there"));

        MessageInput input = chat.findViewById(2131362553);
        input.getInputEditText().setText("On my way");
        input.getButton().performClick();
        AppHost.idle(1000);
        // Started services are run again after the send, so the message is written to the store
        // before it is queried.
        AppHost.runStartedServices();
        try (Cursor sent = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"thread_id", "type"},
                "body = ?", new String[]{"On my way"}, null)) {
            assertNotNull(sent);
            assertEquals(1, sent.getCount());
            sent.moveToFirst();
            // The reply is stored once and in thread 1, the thread the notification was for.
            assertEquals(1, sent.getLong(0));
        }
    }

    @Test
    public void theStickerTabOverOtherAppsShowsTheBundledPackAndATapAttachesASticker() throws Exception {
        // The conversation list, opened once before, unpacks the bundled pack
        AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN)).finish();
        AppHost.idle(2000);
        ChatFloatingActivity chat = openFromReply();
        View root = chat.getWindow().getDecorView();
        assertTrue(waitFor(root, "Are you coming?"));

        // Tabs are found by content description: the emoji panel opens first, and the sticker tab
        // is reached inside it.
        AppHost.withDescription(root, "Emoji").performClick();
        AppHost.idle(300);
        AppHost.withDescription(root, "Stickers").performClick();
        AppHost.idle(500);
        RecyclerView stickers = root.findViewById(R.id.search_recycler_view);
        assertTrue(stickers.isShown());
        assertTrue(stickers.getHeight() > 0);
        // The bundled pack is expected to show four stickers; tapping the second one, index 1,
        // adds a single attachment whose content ends in animals_2.png.
        assertEquals(4, stickers.getChildCount());
        stickers.getChildAt(1).performClick();
        MessageInput input = chat.findViewById(2131362553);
        assertEquals(1, input.getAttachments().size());
        assertTrue(input.getAttachments().get(0).getContent().endsWith("animals_2.png"));
    }

    @Test
    public void aPageOpenedFromALinkIsNotGivenTheDevicePosition() throws Exception {
        ChatFloatingActivity chat = openFromReply();
        assertTrue(waitFor(chat.getWindow().getDecorView(), "Are you coming?"));

        JsonObject link = new JsonObject();
        link.addProperty("provider", "custom_provider");
        link.addProperty("call_type", "web");
        link.addProperty("href", "https://outside.example/offer");
        // A web link given with provider custom_provider is shown in a WebView added as the last
        // child of the content view, which is why the last child is taken.
        chat.showMedia(link, "1");
        ViewGroup content = chat.findViewById(R.id.content);
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        // A one-element array lets the callback lambda record a grant; each call ORs in its allow
        // flag, so any single grant would make it true.
        boolean[] granted = {false};
        page.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://outside.example/",
                (origin, allow, retain) -> granted[0] |= allow);
        assertFalse(granted[0]);
    }

    @Test
    public void aPhotoGivenAsALocalPathOpensInAnotherAppThroughTheFileProvider() throws Exception {
        ChatFloatingActivity chat = openFromReply();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // Three bytes are written so that the size read back through the provider can be checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        chat.showPhoto(photo.getAbsolutePath());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A file:// link would be refused on Android 7 and later; a content link is read through the grant
        assertEquals("content", opened.getData().getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(opened.getData())) {
            // Three available bytes show that the content URI resolves to the same cache file.
            assertEquals(3, in.available());
        }
    }
}
