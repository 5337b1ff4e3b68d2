package app.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.stfalcon.chatkit.messages.MessageInput;

import app.analytics.NavigatorProvider;
import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class P10ExploreTest {

    public static class Media extends ContentProvider {
        static File[] files;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if (uri.toString().contains("images")) {
                for (int i = 0; i < files.length; i++) {
                    c.addRow(new Object[]{i + 1, files[i].getPath(), 7, "Camera", 1000 + i});
                }
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void step(String name, ThrowingRunnable r) {
        System.out.println("=== STEP " + name);
        try { r.run(); System.out.println("=== OK " + name); }
        catch (Throwable t) { System.out.println("=== FAIL " + name); t.printStackTrace(System.out); }
    }
    interface ThrowingRunnable { void run() throws Exception; }

    static View find(View v, String desc) {
        if (v.getContentDescription() != null && desc.contentEquals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), desc); if (f != null) return f; }
        return null;
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.ContentResolver r = AppHost.app().getContentResolver();
        try (Cursor c = r.query(android.provider.Telephony.Mms.CONTENT_URI, new String[]{"_id"}, "thread_id = 3", null, null)) {
            c.moveToFirst();
            long mmsId = c.getLong(0);
            ContentValues part = new ContentValues();
            part.put("ct", "image/png");
            part.put("cl", "view.png");
            Uri partUri = r.insert(Uri.parse("content://mms/" + mmsId + "/part"), part);
            try (java.io.OutputStream out = r.openOutputStream(partUri)) {
                Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("part " + partUri);
        }
        File dir = AppHost.app().getCacheDir();
        Media.files = new File[2];
        for (int i = 0; i < 2; i++) {
            Media.files[i] = new File(dir, "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(Media.files[i])) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Robolectric.setupContentProvider(Media.class, "media");
        Activity list = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(3000);
        NavigatorProvider.create().showConversation(list, 3, false);
        ChatActivity chat = (ChatActivity) AppHost.follow(list);
        AppHost.idle(3000);
        final Activity[] picker = new Activity[1];
        step("attach", () -> {
            View attach = find(chat.getWindow().getDecorView(), "Attach");
            System.out.println("attach view " + attach);
            attach.performClick();
            AppHost.idle(1000);
            Intent next = shadowOf(chat).peekNextStartedActivityForResult() == null ? null : shadowOf(chat).peekNextStartedActivityForResult().intent;
            System.out.println("next " + next);
            picker[0] = AppHost.follow(chat);
            System.out.println("picker " + picker[0]);
            AppHost.idle(2000);
        });
        step("gallery", () -> {
            GalleryFragment f = null;
            for (androidx.fragment.app.Fragment fr : ((androidx.fragment.app.FragmentActivity) picker[0]).getSupportFragmentManager().getFragments()) {
                System.out.println("fragment " + fr);
                if (fr instanceof GalleryFragment) f = (GalleryFragment) fr;
            }
            System.out.println("items " + f.getMediaItems().size() + " albums " + f.getAlbums());
            androidx.recyclerview.widget.RecyclerView grid = f.binding.fastScrollList;
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            System.out.println("grid children " + grid.getChildCount() + " adapter " + grid.getAdapter());
            grid.getChildAt(0).performClick();
            AppHost.idle(500);
            f.binding.countText.performClick();
            AppHost.idle(500);
            System.out.println("result " + shadowOf(picker[0]).getResultCode() + " " + shadowOf(picker[0]).getResultIntent());
            shadowOf(chat).receiveResult(picker[0].getIntent(), shadowOf(picker[0]).getResultCode(), shadowOf(picker[0]).getResultIntent());
            System.out.println("attachments " + ((MessageInput) find(chat.getWindow().getDecorView(), "Attach").getParent().getParent()).getAttachments());
            AppHost.idle(2000);
        });
        step("sheet", () -> {
            NavigatorProvider.create().showAttachmentSheet(chat, chat, 3);
            AppHost.idle(2000);
            app.attachments.AttachmentPreviewDialog d = (app.attachments.AttachmentPreviewDialog) chat.getSupportFragmentManager().findFragmentByTag("ChatThreadAttachmentSheetDialog");
            androidx.recyclerview.widget.RecyclerView grid = d.getView().findViewById(com.prirara.chat.sms.R.id.recycler_view);
            System.out.println("sheet items " + grid.getAdapter().getItemCount() + " showing " + d.getDialog().isShowing());
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            for (int i = 0; i < grid.getChildCount(); i++) System.out.println("sheet child " + grid.getChildAt(i));
            grid.getChildAt(grid.getChildCount() - 1).performClick();
            AppHost.idle(1000);
            app.swipe.MediaViewerFragment v = (app.swipe.MediaViewerFragment) chat.getSupportFragmentManager().findFragmentByTag("ImageViewer");
            System.out.println("viewer " + v);
            View share = v.getView().findViewById(com.prirara.chat.sms.R.id.share_button);
            share.performClick();
            AppHost.idle(500);
            System.out.println("share " + shadowOf(chat).getNextStartedActivity());
        });
        step("emoji", () -> {
            View emoji = find(chat.getWindow().getDecorView(), "Emoji");
            System.out.println("emoji view " + emoji);
            emoji.performClick();
            AppHost.idle(1000);
        });
    }
}
