/*
 * Tests the gallery picker reached from the chat composer: the photo grid, the pick limit, loading
 * after read is granted but write denied, the album list and the video page. setUp writes three
 * PNG files to the cache directory with rising modification times and registers MediaStoreProvider
 * under the "media" authority, so media queries return rows that point at those files; it then
 * opens chat 1. openPicker clicks the composer's "Attach" button, follows to PickerActivity and
 * waits until the photo grid has an adapter, and laidOut lays a list out by hand so its children
 * can be counted and clicked.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.picker.gallery.view.PickerActivity;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.stfalcon.chatkit.messages.MessageInput;


import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    /** The device's media store: two photos in the Camera album, one in Screenshots, one video. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row is id, bucket id, bucket name: three images in two buckets, Camera with ids 1
         * and 2, Screenshots with id 3.
         */
        static final Object[][] IMAGES = {{1, 7, "Camera"}, {2, 7, "Camera"}, {3, 8, "Screenshots"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's own projection, so any columns asked for come back.
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // A video query gets the one row id 4 in bucket "Movies" with an .mp4 path; any other
            // uri gets the three image rows with .png paths.
            for (Object[] image : video ? new Object[][]{{4, 9, "Movies"}} : IMAGES) {
                File file = new File(getContext().getCacheDir(), "media" + image[0] + (video ? ".mp4" : ".png"));
                Object[] row = {image[0], file.getPath(), image[1], image[2], 1000, 65000L};
                // copyOf cuts or pads the row with nulls to the projection's length, so the values
                // fill the first columns in the order id, path, bucket id, bucket name, then the
                // two numbers, whatever those columns are named.
                cursor.addRow(java.util.Arrays.copyOf(row, projection.length));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Insert, delete and update change nothing; only query returns data.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // The composer asks for this one; the manifest asks for it up to Android 12, where it is granted.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The files are named media1.png to media3.png in the cache directory, the same paths the
        // provider builds from ids 1 to 3.
        for (int i = 1; i <= 3; i++) {
            File file = new File(AppHost.app().getCacheDir(), "media" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            file.setLastModified(1717500000000L + i * 60000L); // the gallery shows the newest first
        }
        // The provider is registered under the authority "media", the one MediaStore uris use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        chat = AppHost.openChatFromList(1);
    }

    /** The media store is read on a worker thread; waits until the page shows what it read. */
    private static void loaded(RecyclerView grid) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, about 5 seconds, until the grid has an adapter; if
        // it never gets one, it returns anyway and the later asserts fail.
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            AppHost.idle(100);
        }
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static PickerActivity pickerWithoutStorage() {
        // Both storage permissions are denied before the picker starts, so its page opens without
        // access.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppHost.start(PickerActivity.class, new Intent(AppHost.app(), PickerActivity.class));
    }

    /** A tap on the page's access button, answered as from Android 10 on: read granted, write denied. */
    private static void grantReadOnly(PickerActivity picker, View accessButton) {
        // The click makes the page request permissions; read is granted in the shadow app before
        // the result comes, so a later permission check sees it, and the result array answers
        // denied for the first requested permission and granted for the second.
        accessButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
    }

    /** The composer's attach button opens the picker on its photo page. */
    private GalleryFragment openPicker(PickerActivity[] picker) throws Exception {
        AppHost.withDescription(chat.getWindow().getDecorView(), "Attach").performClick();
        AppHost.idle(500);
        // follow returns the activity the chat started; the one-element array hands the picker
        // back to the caller next to the returned fragment.
        picker[0] = (PickerActivity) AppHost.follow(chat);
        GalleryFragment photos = (GalleryFragment) picker[0].getSupportFragmentManager().getFragments().get(0);
        loaded(photos.binding.fastScrollList);
        return photos;
    }

    @Test
    public void aPhotoPickedInTheGalleryComesBackToTheComposer() throws Exception {
        PickerActivity[] picker = new PickerActivity[1];
        GalleryFragment photos = openPicker(picker);
        RecyclerView grid = laidOut(photos.binding.fastScrollList);
        // Three tiles, one for each image row.
        assertEquals(3, grid.getChildCount());

        // The grid is newest first: media1, media2 and media3 are one, two and three minutes
        // later, so the order is media3, media2, media1 and child 1 is media2.png; clicking
        // countText then confirms with RESULT_OK and finishes the picker.
        grid.getChildAt(1).findViewById(R.id.square_thumbnail).performClick();
        photos.binding.countText.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker[0]).getResultCode());
        assertTrue(picker[0].isFinishing());

        // The picker's result is delivered back to the chat by hand, with the picker's intent as
        // the request.
        shadowOf(chat).receiveResult(picker[0].getIntent(), Activity.RESULT_OK, shadowOf(picker[0]).getResultIntent());
        AppHost.idle(1000);
        ViewParent input = AppHost.withDescription(chat.getWindow().getDecorView(), "Attach").getParent();
        while (!(input instanceof MessageInput)) {
            input = input.getParent();
        }
        assertEquals(1, ((MessageInput) input).getAttachments().size());
        String content = ((MessageInput) input).getAttachments().get(0).getContent();
        assertTrue(content, content.endsWith("media2.png"));
    }

    @Test
    public void onceThePickLimitIsReachedTheOtherPhotosStayDisabledWhenTheirThumbnailsHaveLoaded() throws Exception {
        // The IMAGES_LIMIT extra of 2 caps how many photos can be picked.
        PickerActivity picker = AppHost.start(PickerActivity.class,
                new Intent(AppHost.app(), PickerActivity.class).putExtra("IMAGES_LIMIT", 2));
        GalleryFragment photos = (GalleryFragment) picker.getSupportFragmentManager().getFragments().get(0);
        loaded(photos.binding.fastScrollList);
        RecyclerView grid = laidOut(photos.binding.fastScrollList);
        grid.getChildAt(0).findViewById(R.id.square_thumbnail).performClick();
        grid.getChildAt(1).findViewById(R.id.square_thumbnail).performClick();
        // After the two picks the grid is laid out again and idled so the thumbnails load once
        // more; the third tile must still be disabled after that reload.
        laidOut(grid);
        AppHost.idle(1000); // the thumbnails load again

        assertFalse(grid.getChildAt(2).findViewById(R.id.square_thumbnail).isEnabled());
    }

    /** From Android 10 on, the write permission that the page asks for with read is always denied. */
    @Test
    public void thePhotosLoadOnceReadIsGrantedThoughWriteIsDenied() throws Exception {
        PickerActivity picker = pickerWithoutStorage();
        GalleryFragment photos = (GalleryFragment) picker.getSupportFragmentManager().getFragments().get(0);
        // The view with id dateLabel is the page's access button in this state.
        grantReadOnly(picker, photos.binding.dateLabel);
        loaded(photos.binding.fastScrollList);

        assertEquals(3, laidOut(photos.binding.fastScrollList).getChildCount());
    }

    @Test
    public void theVideosLoadOnceReadIsGrantedThoughWriteIsDenied() throws Exception {
        PickerActivity picker = pickerWithoutStorage();
        ((androidx.viewpager.widget.ViewPager) picker.findViewById(R.id.view_pager)).setCurrentItem(1);
        AlbumPickerFragment videos = (AlbumPickerFragment) picker.getSupportFragmentManager().getFragments().get(1);
        grantReadOnly(picker, videos.binding.dateLabel);
        loaded(videos.binding.fastScrollList);

        // One tile, for the single video row.
        assertEquals(1, laidOut(videos.binding.fastScrollList).getChildCount());
    }

    @Test
    public void theAlbumListGroupsThePhotosByBucketAndAnAlbumShowsOnlyItsOwn() throws Exception {
        GalleryFragment photos = openPicker(new PickerActivity[1]);
        // Clicking emptyText opens the album list in recyclerView.
        photos.binding.emptyText.performClick();
        RecyclerView albums = laidOut(photos.binding.recyclerView);
        // Three children; 1 and 2 are the buckets with their row counts from the provider, Camera
        // with 2 and Screenshots with 1.
        assertEquals(3, albums.getChildCount());
        assertEquals("Camera (2)", ((TextView) albums.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Screenshots (1)", ((TextView) albums.getChildAt(2).findViewById(R.id.title)).getText().toString());

        // Choosing Screenshots leaves one tile in the grid and puts the album name in emptyText.
        albums.getChildAt(2).performClick();
        assertEquals(1, laidOut(photos.binding.fastScrollList).getChildCount());
        assertEquals("Screenshots", photos.binding.emptyText.getText().toString());
    }

    @Test
    public void theVideoPageListsTheVideos() throws Exception {
        PickerActivity[] picker = new PickerActivity[1];
        openPicker(picker);
        ((androidx.viewpager.widget.ViewPager) picker[0].findViewById(R.id.view_pager)).setCurrentItem(1);
        AlbumPickerFragment videos = (AlbumPickerFragment) picker[0].getSupportFragmentManager().getFragments().get(1);
        loaded(videos.binding.fastScrollList);
        // The video page holds one media item, and one tile once laid out.
        assertEquals(1, videos.getMediaList().size());
        assertEquals(1, laidOut(videos.binding.fastScrollList).getChildCount());
    }
}
