/*
 * Tests ChatPreferencesActivity's colour and wallpaper choices, opened either for all chats
 * (thread -1) or for one thread. Each test picks colours through ColorAdapter and presses apply.
 * It then reads the stored ChatPreference under "common" or the thread id, and reopens the screen
 * or the chat to see the colour in use. The open, openFromMenu and pick helpers drive the screen
 * as a user would. Some tests pause and resume the chat by hand to act out the screen covering it
 * and the user coming back. The last test also starts FloatingChatService and searches the window
 * manager's views for the chat head's background.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.analytics.Navigator;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import com.google.gson.Gson;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.AppHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatPreferencesActivityTest {
    private SharedPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        // Each test gets the preference manager after the providers have started, and reads stored
        // choices back through it with a new Gson.
        prefs = SharedPreferenceManagerBase.getInstance(AppHost.app());
    }

    /** Opens the screen as the chat's menu (a thread id) or the settings (-1) do. */
    private static ChatPreferencesActivity open(Activity from, long threadId) throws Exception {
        // The last flag is true for any real thread id and false for -1, which opens the all-chats
        // mode.
        new Navigator().openChatPreferences(from, threadId, 0, threadId != -1);
        ChatPreferencesActivity screen = (ChatPreferencesActivity) AppHost.follow(from);
        AppHost.idle(500);
        return screen;
    }

    /** Taps the colour at this place of a colour list, past its reset and current entries; returns it. */
    private static int pick(RecyclerView picker, int index) {
        ColorAdapter adapter = (ColorAdapter) picker.getAdapter();
        // Palette index and adapter position differ by the leading entries; for example, with 2
        // leading entries, index 20 is position 22.
        int position = adapter.getLeadingCount() + index;
        // Binds a holder by hand at that position instead of relying on the list's own layout, so
        // the entry's click handler is wired even if it is off screen.
        ColorAdapter.ViewHolder holder = (ColorAdapter.ViewHolder) adapter.createViewHolder(picker, 0);
        adapter.bindViewHolder(holder, position);
        holder.contentView.performClick();
        // Returns the palette colour for the index, not for the position, so callers compare
        // against what the click should have chosen.
        return adapter.resolveColor(picker.getContext(), index);
    }

    @Test
    public void theCurrentColourEntryPutsTheStoredColourBackAfterAnotherWasPicked() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatPreferencesActivity screen = open(from, -1);
        RecyclerView picker = screen.mPrimaryColorPicker;
        // Reads the stored colour before any pick so it can be compared after the revert.
        int stored = Color.parseColor(screen.presenter.getThemeColorHex());
        int picked = pick(picker, 20);
        // Guards against a palette entry equal to the stored colour, which would make the revert
        // check prove nothing.
        assertNotEquals(stored, picked);
        assertEquals(picked, screen.presenter.getThemeColor());

        ColorAdapter adapter = (ColorAdapter) picker.getAdapter();
        ColorAdapter.ViewHolder holder = (ColorAdapter.ViewHolder) adapter.createViewHolder(picker, 0);
        // The last leading entry, just before the palette, is the current-colour entry.
        adapter.bindViewHolder(holder, adapter.getLeadingCount() - 1);
        holder.contentView.performClick();
        assertEquals(stored, screen.presenter.getThemeColor());
    }

    @Test
    public void aColourAppliedForAllChatsIsStoredAndColoursTheNextScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatPreferencesActivity screen = open(from, -1);
        int color = pick(screen.mPrimaryColorPicker, 20);

        screen.mApplyButton.performClick();
        AppHost.idle(500);

        // Applying in all-chats mode with no per-chat choices finishes the screen straight away.
        assertTrue(screen.isFinishing());
        ChatPreference common = prefs.getChatPreference(new Gson(), "common");
        assertEquals(color, Color.parseColor(common.getThemeColor()));
        // A fresh screen opened the same way must start from the colour just saved.
        assertEquals(color, open(from, -1).getThemeColor());
    }

    @Test
    public void aColourAppliedForAllChatsFromAChatWithItsOwnWallpaperAsksFirstAndYesReplacesIt() throws Exception {
        MessengerActivity messenger = AppHost.openList();
        long thread = Telephony.Threads.getOrCreateThreadId(messenger, "+15550100002");
        ChatPreference own = new ChatPreference();
        // Gives the thread a wallpaper of its own, stored as a colour string, so applying for all
        // chats has something to replace.
        own.setUri("#123456");
        prefs.saveChatPreference(new Gson(), String.valueOf(thread), own);
        ChatPreferencesActivity screen = open(messenger, thread);
        int color = pick(screen.mPrimaryColorPicker, 20);
        // Switches this thread-mode screen to apply for all chats.
        screen.mApplyAllSwitch.performClick();

        screen.mApplyButton.performClick();
        AppHost.idle(500);

        // With a per-chat wallpaper present, apply asks first and keeps the screen open.
        assertFalse(screen.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(500);

        // Confirming removes the thread's own entry altogether and saves the colour under
        // "common".
        assertNull(prefs.getChatPreference(new Gson(), String.valueOf(thread)));
        assertEquals(color, Color.parseColor(prefs.getChatPreference(new Gson(), "common").getThemeColor()));
    }

    /** The colour of the bubble around this message in the chat. */
    private static int bubbleColor(ChatActivity chat, String text) {
        // Walks two parents up from the message's text to its bubble; a different view nesting or
        // a bubble background other than GradientDrawable throws here.
        View bubble = (View) AppHost.label(chat.getWindow().getDecorView(), text).getParent().getParent();
        return ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aBubbleColourAndAPlainWallpaperAppliedInOneChatStayWithThatChatAndShowInIt() throws Exception {
        MessengerActivity messenger = AppHost.openList();
        long thread = Telephony.Threads.getOrCreateThreadId(messenger, "+15550100002");
        long other = Telephony.Threads.getOrCreateThreadId(messenger, "+15550100001");
        ChatPreferencesActivity screen = open(messenger, thread);
        // Index 30 of the sent-bubble palette; the wallpaper is chosen separately below.
        int color = pick(screen.mSentBubbleColorPicker, 30);
        // A plain colour, from the colour tile of the wallpaper list
        RecyclerView wallpapers = screen.mPreferenceList;
        // Entry 0 of the wallpaper list holds the plain-colour tile; it must be laid out and shown
        // to be tapped.
        View tile = wallpapers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_color_picker);
        assertTrue(tile.isShown() && tile.getHeight() > 0);
        tile.performClick();
        AppHost.idle(500);
        // The tap puts a colour list as the first child of the background options, which is picked
        // from like the other palettes.
        RecyclerView plainColors = (RecyclerView) screen.mBackgroundOptions.getChildAt(0);
        assertTrue(plainColors.isShown() && plainColors.getHeight() > 0);
        int wallpaper = pick(plainColors, 10);

        screen.mApplyButton.performClick();
        AppHost.idle(500);

        ChatPreference stored = prefs.getChatPreference(new Gson(), String.valueOf(thread));
        assertEquals(color, Color.parseColor(stored.getSentBubbleColor()));
        // A plain wallpaper is stored in the uri field as a colour string that Color.parseColor
        // reads back.
        assertEquals(wallpaper, Color.parseColor(stored.getUri()));
        // Choices made for one chat must not create an all-chats entry.
        assertNull(prefs.getChatPreference(new Gson(), "common"));
        assertEquals(color, open(messenger, thread).presenter.getSentBubbleColor());
        // The other thread, opened the same way, must not get this thread's bubble colour.
        assertNotEquals(color, open(messenger, other).presenter.getSentBubbleColor());

        // Opened again from the list, the chat shows both
        ChatActivity chat = AppHost.openChatFromList(thread);
        // A plain wallpaper shows as a ColorDrawable on the chat's content view.
        assertEquals(wallpaper, ((ColorDrawable) chat.findViewById(R.id.content).getBackground()).getColor());
        assertEquals(color, bubbleColor(chat, "Can you send me the address?"));
    }

    /** Opens the screen from the chat's menu, which the screen then covers. */
    private static ChatPreferencesActivity openFromMenu(ChatActivity chat) throws Exception {
        chat.onMenuItemClick(R.id.action_chat_appearance);
        ChatPreferencesActivity screen = (ChatPreferencesActivity) AppHost.follow(chat);
        // Pauses the chat by hand so the test can later resume it, as when the user comes back
        // from the covering screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        AppHost.idle(500);
        return screen;
    }

    @Test
    public void aThemeColourAppliedFromAChatsMenuColoursThatChatWhenTheUserReturnsToIt() throws Exception {
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ChatActivity chat = AppHost.openChatFromList(2);
        ChatPreferencesActivity screen = openFromMenu(chat);
        int color = pick(screen.mPrimaryColorPicker, 20);

        screen.mApplyButton.performClick();
        AppHost.idle(500);
        assertTrue(screen.isFinishing());
        // The chat must pick up the new colour on resume, without being recreated.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        AppHost.idle(500);

        assertEquals(color, chat.getThemeColor());
        // Thread 1 must keep a different theme colour, so the colour was stored for thread 2 only.
        assertNotEquals(color, AppHost.openChatFromList(1).getThemeColor());
    }

    @Test
    public void aThemeColourAppliedFromAChatsMenuColoursThatChatWhenItIsOpenedAgain() throws Exception {
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ChatPreferencesActivity screen = openFromMenu(AppHost.openChatFromList(2));
        int color = pick(screen.mPrimaryColorPicker, 20);
        screen.mApplyButton.performClick();
        AppHost.idle(500);

        // Here the chat is never resumed; a new chat for the same thread must read the stored
        // colour.
        assertEquals(color, AppHost.openChatFromList(2).getThemeColor());
    }

    @Test
    public void aWallpaperAndABubbleColourPickedInOneChatAreStoredForItAndThatChatAndItsChatHeadShowThem() throws Exception {
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        Application app = AppHost.app();
        ChatPreferencesActivity screen = openFromMenu(AppHost.openChatFromList(2));
        RecyclerView wallpapers = screen.mPreferenceList;
        // Creates and binds the gallery tile by hand with this view type at position 0, so its
        // image picker can be tapped.
        RecyclerView.ViewHolder gallery = wallpapers.getAdapter().createViewHolder(wallpapers, 101);
        wallpapers.getAdapter().bindViewHolder(gallery, 0);
        gallery.itemView.findViewById(R.id.layout_image_picker).performClick();
        // The tap must ask for content through ACTION_GET_CONTENT for a result.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri photo = Uri.parse("content://media.example/photo/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG gives the resolver real image bytes to return for the chosen URI.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the chosen photo as the picker's result, before the bubble colour is picked and
        // applied.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo));
        int received = pick(screen.mReceivedBubbleColorPicker, 40);
        screen.mApplyButton.performClick();
        AppHost.idle(500);

        String wallpaper = prefs.getChatPreference(new Gson(), "2").getUri();
        // For a photo the stored uri is a file path, which must exist after apply; the path is the
        // assertion message.
        assertTrue(wallpaper, new File(wallpaper).exists());
        assertNull(prefs.getChatPreference(new Gson(), "common"));

        // Opened again, the chat shows it behind its messages, and its received bubbles in their colour
        ChatActivity chat = AppHost.openChatFromList(2);
        // The content view keeps its wallpaper in a private imageView field, read by reflection.
        ImageView chatBackground = ReflectionHelpers.getField(chat.findViewById(R.id.content), "imageView");
        assertTrue(AppHost.await(() -> chatBackground.getDrawable() != null, 5000));
        assertEquals(received, bubbleColor(chat, "221 Baker Street, second floor"));

        // The chat head of that chat, as an incoming message opens it
        ShadowSettings.setCanDrawOverlays(true);
        MessageModel message = new MessageModel(2, 3);
        message.setSenderNumber("+15550100002");
        message.setSmsBody("Thanks!");
        message.setMessageType(1);
        Robolectric.buildService(FloatingChatService.class, new Intent(app, FloatingChatService.class)
                .putExtra("thread", new ThreadModel(message))).create().startCommand(0, 1);
        AppHost.idle(1000);
        ImageView background = null;
        // Scans every window the service added and keeps the last one holding a background image
        // view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view.findViewById(R.id.backgroundImage) != null) {
                background = view.findViewById(R.id.backgroundImage);
            }
        }
        // Copied to an effectively final local so the lambda can read it.
        ImageView shown = background;
        assertTrue(AppHost.await(() -> shown.getDrawable() != null, 5000));
    }
}
