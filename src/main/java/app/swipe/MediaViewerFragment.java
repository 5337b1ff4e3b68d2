/*
 * A full-screen dialog pages through a list of media items in a ViewPager2, plays video in an
 * overlaid player, and offers save, share, info and a menu action on the item being shown.
 * MediaViewerBuilder copies the starting position, transformer code, dismiss code, items, callback
 * and adapter listener into a new fragment before it is shown. onViewCreated finds the views,
 * wires the buttons, picks the dismissal behaviour and sets up the pager; onStart sizes the
 * window, jumps to the stored page and starts tracking page changes, and onStop stops that
 * tracking. The currentPosition field is the shared index that save, share, info and the menu use
 * to pick their item from items. Video playback swaps visibility between pager and player and
 * moves the elastic dismisser to whichever of them is showing.
 */
package app.swipe;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DiffUtil;

import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.halilibo.bvpkotlin.VideoCallback;
import com.prirara.chat.sms.R;
import com.stfalcon.chatkit.dismissible.SwipeableFrameLayout;
import androidx.viewpager2.widget.ViewPager2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.MediaActionHandler;
import messaging.model.MagicCard;
import messaging.model.MessageContent;

/**
 * Implementing the adapter callback lets MediaPagerAdapter, which receives this fragment in
 * onViewCreated, report page taps and media clicks back here, where they are forwarded to the
 * MediaViewerCallback.
 */
public class MediaViewerFragment extends DialogFragment implements MediaPagerAdapter.AdapterCallback {

    /**
     * Raw list whose elements every reader in this class casts to MagicCard; it is replaced
     * through setItems at build time and through updateItems later, with the reference kept rather
     * than copied.
     */
    private List items = new ArrayList();
    /**
     * Dereferenced without a null check in onPageTap, onMediaClick and onMediaLongClick, so a
     * callback must be set through the builder before the adapter reports any tap.
     */
    private MediaViewerCallback callback;
    private Toolbar toolbar;
    private LinearLayout controlsLayout;
    private ViewPager2 viewPager;
    private MediaPagerAdapter adapter;
    private MediaActionHandler actionHandler;
    /**
     * Assigned only in onStart; the dim callback of dismiss style 2013 reads it, so it stays null
     * until the dialog has started.
     */
    private Window window;
    private ImageButton saveButton;
    private ImageButton infoButton;
    private ImageButton shareButton;
    /**
     * Found in onViewCreated, paused in onPause, stopped in onStop and released in onDetach; the
     * first two run without a null check and so depend on onViewCreated having run.
     */
    private BetterVideoPlayer videoPlayer;
    private SwipeableFrameLayout elasticLayout;
    private MediaPagerAdapter.AdapterListener adapterListener;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Index into items used by the save, share, info and menu actions; the builder seeds it, and
     * onPageSelected and setPage keep it in step with the pager.
     */
    int currentPosition = 0;
    // 1011 to 1014 select the page transformer
    int transformerType = 1011;

    // 2012: elastic swipe to dismiss, 2013: drag to dismiss with dimming
    int dismissStyle = 2011;
    boolean hasStarted = false;
    /**
     * One dismisser instance is shared: it is attached to the pager, or to the video player while
     * a video plays, so the swipe gesture always acts on the visible view.
     */
    private ElasticDismisser elasticDismisser = new ElasticDismisser(
            new ElasticDismisser.Callback() {
                @Override
                public void onDismiss(View view) {
                    try {
                        // Any exception thrown by dismiss() during a swipe is dropped here, so the
                        // gesture simply ends without closing the dialog.
                        MediaViewerFragment.this.dismiss();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // Opacity follows the drag progress, and the toolbar and controls are hidden
                    // as soon as a drag begins; nothing in this callback shows them again.
                    elasticLayout.setAlpha(progress);
                    toolbar.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                }
            }
    );

    /**
     * Collects the viewer settings, with defaults of position 0, transformer 1011 and dismiss
     * style 2011, and build() applies them to a new fragment so the fragment's private setters are
     * reached only through here.
     */
    public static class MediaViewerBuilder {
        int position = 0;
        int transformerType = 1011;
        int dismissStyle = 2011;
        List items = new ArrayList();
        private MediaPagerAdapter.AdapterListener adapterListener;
        private MediaViewerCallback callback;
        MediaActionHandler actionHandler;

        /**
         * The context argument is not stored; only the action handler is kept for the fragment.
         */
        public MediaViewerBuilder(Context context, MediaActionHandler mediaActionHandler) {
            this.actionHandler = mediaActionHandler;
        }

        public MediaViewerBuilder setDismissStyle(int dismissStyle) {
            this.dismissStyle = dismissStyle;
            return this;
        }

        public MediaViewerBuilder setPosition(int startingPosition) {
            this.position = startingPosition;
            return this;
        }

        public MediaViewerBuilder setAdapterListener(
                MediaPagerAdapter.AdapterListener adapterListener) {
            this.adapterListener = adapterListener;
            return this;
        }

        public MediaViewerBuilder setCallback(MediaViewerCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The list is stored by reference and handed to the fragment as it is, so later changes to
         * it by the caller are visible to the viewer.
         */
        public MediaViewerBuilder setItems(List items) {
            this.items = items;
            return this;
        }

        public MediaViewerBuilder setTransformerType(int transformerType) {
            this.transformerType = transformerType;
            return this;
        }

        /**
         * currentPosition set here is the page onStart() moves the pager to.
         */
        public MediaViewerFragment build() {
            // setCancelable(true) lets the back key close the dialog. applyOptions and applyExtras
            // are given null and have empty bodies, so calling them changes nothing.
            MediaViewerFragment controller = new MediaViewerFragment();
            controller.setCancelable(true);
            controller.setActionHandler(actionHandler);
            controller.currentPosition = this.position;
            controller.transformerType = this.transformerType;
            controller.setItems(items);
            controller.applyOptions(null);
            controller.dismissStyle = this.dismissStyle;
            controller.applyExtras(null);
            controller.setCallback(this.callback);
            controller.setAdapterListener(this.adapterListener);
            return controller;
        }

    }

    /**
     * Marker interface with no members; it is only passed as null to applyOptions.
     */
    public interface MediaViewerOptions {

    }

    /**
     * Marker interface with no members; getExtras returns it as null and applyExtras receives
     * null.
     */
    public interface MediaViewerExtras {

    }

    /**
     * Each method is handed this fragment, so the receiver can call its public methods such as
     * openMedia, setPage or removeCurrentItem in response to a tap.
     */
    public interface MediaViewerCallback {

        void onMediaClick(MediaViewerFragment mediaItemMediaViewerFragment,
                String url);

        void onMediaLongClick(MediaViewerFragment mediaItemMediaViewerFragment,
                String url);

        void onPageTap(MediaViewerFragment mediaItemMediaViewerFragment);
    }

    private void setAdapterListener(
            MediaPagerAdapter.AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    private void setActionHandler(MediaActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * The body is empty, so any options passed here are ignored.
     */
    private void applyOptions(MediaViewerOptions options) {

    }

    /**
     * The body is empty, so any extras passed here are ignored.
     */
    private void applyExtras(MediaViewerExtras extras) {

    }

    private void setCallback(
            MediaViewerCallback callback) {
        this.callback = callback;
    }

    private void setItems(List items) {
        this.items = items;
    }

    /**
     * Only completion and error change state; the other player events are received but have empty
     * bodies.
     */
    private VideoCallback videoCallback = new VideoCallback() {

        // onCompletion and onError, which receives the playback Exception, both return to the pager and rebind
        // elastic dismissal to it, undoing startVideoPlayback.
        @Override
        public void onCompletion(BetterVideoPlayer video) {
            videoPlayer.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            elasticLayout.setElasticDismisser(elasticDismisser,
                    viewPager);
        }

        // Empty handler: starting playback needs no change here because startVideoPlayback has
        // already switched the views over.
        @Override
        public void onStarted(BetterVideoPlayer video) {

        }

        @Override
        public void onPaused(BetterVideoPlayer video) {

        }

        @Override
        public void onBuffering(int percent) {

        }

        @Override
        public void onToggleControls(BetterVideoPlayer video, boolean isShowing) {

        }

        @Override
        public void onPreparing(BetterVideoPlayer video) {

        }

        @Override
        public void onPrepared(BetterVideoPlayer video) {

        }

        @Override
        public void onError(BetterVideoPlayer video,
                Exception ex) {
            videoPlayer.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            elasticLayout.setElasticDismisser(elasticDismisser,
                    viewPager);
        }
    };

    /**
     * Hides the pager and shows the player, then rebinds the elastic dismisser to the player so a
     * swipe during playback can still close the dialog. The toolbar and controls are set to GONE
     * here and stay so after playback ends, until toggleControls shows them again.
     */
    private void startVideoPlayback() {
        viewPager.setVisibility(View.INVISIBLE);
        videoPlayer.setVisibility(View.VISIBLE);
        elasticLayout.setElasticDismisser(elasticDismisser,
                videoPlayer);
        toolbar.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
    }

    /**
     * Needs the adapter built in onViewCreated; without it the viewer closes itself. Handler and
     * items go to the adapter before setAdapter, so the first pages are bound with them in place.
     */
    private void setupPager(ViewPager2 viewPager) {
        if (adapter == null) {
            dismiss();
            return;
        }

        adapter.setActionHandler(actionHandler);
        adapter.setItems(items);

        // Keeps one page on each side of the current one bound and laid out, so the neighbouring
        // page is ready when a swipe starts.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        // With the builder default of 1011 the pager gets ScaleFadeTransformer; a value outside
        // 1011 to 1014 sets no transformer, and pages slide without any effect.
        switch (transformerType) {
            case 1011:
                viewPager.setPageTransformer(new ScaleFadeTransformer());
                break;
            case 1012:
                viewPager.setPageTransformer(new FlipPageTransformer());
                break;
            case 1013:
                viewPager.setPageTransformer(new NoEffectTransformer());
                break;
            case 1014:
                viewPager.setPageTransformer(new RotateTransformer());
                break;
        }
    }

    /**
     * reset() is called before the new source on every open, and the player is shown once the
     * source is set.
     */
    private void playMedia(String url, Boolean autoplay) {
        videoPlayer.reset();
        // The Boolean is unboxed when passed on; openMedia gives false so the player waits for a
        // press, while openMediaAutoPlay gives true so playback starts once the source is
        // prepared.
        videoPlayer.setAutoPlay(autoplay);
        videoPlayer.setSource(Uri.parse(url));
        startVideoPlayback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps the dialog frame, and the ViewerDialog theme styles the window this
        // dialog uses.
        setStyle(STYLE_NORMAL, R.style.ViewerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The no-title feature is requested here, before the dialog's content view is set, because
        // a window feature cannot be requested after the content has been added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 gives a transparent window background while the view is built; onStart later
        // replaces it with the viewer_window_background color resource.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return inflater.inflate(R.layout.media_viewer,
                container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // onDetach can run when onViewCreated never did, so the player is released only when it
        // was found.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void onPause() {
        // Pausing before the parent's onPause stops playback as the dialog loses focus; the player
        // keeps its source and position.
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void onStart() {
        // The window is captured and sized here rather than in onCreateView; -1 for both sides is
        // MATCH_PARENT, so the dialog fills the screen in both directions.
        window = getDialog().getWindow();
        window.setLayout(-1, -1);
        window.setBackgroundDrawableResource(R.color.viewer_window_background);
        window.setGravity(Gravity.CENTER);

        // The parent's onStart shows the dialog, and the pager is then moved to the stored page
        // without a scroll animation.
        super.onStart();
        // Because this runs on every start, returning from the background restores the page that
        // onPageSelected last recorded in currentPosition.
        viewPager.setCurrentItem(currentPosition, false);
        // A fresh listener is made on each start and onStop unregisters the previous one, so at
        // most one listener is registered at a time.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The return value of getExtras is unused, and that method returns null, so only
                // the position update above has an effect.
                getExtras();
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onStop() {
        // Unregistering before stopping the player means that page events arriving while stopped
        // no longer change currentPosition.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        videoPlayer.stop();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);
        // The fragment is passed both as the fragment hosting the pages and as the
        // AdapterCallback, together with the adapter listener taken from the builder.
        adapter = new MediaPagerAdapter(this,
                this, adapterListener);
        videoPlayer = (BetterVideoPlayer) view.findViewById(R.id.video_player);
        videoPlayer.setCallback(videoCallback);

        // The player's view with the platform title id is looked up, and if it is a TextView its
        // text is set to 16sp; any other view type is left unchanged.
        View title = videoPlayer.findViewById(android.R.id.title);
        if (title instanceof TextView) {
            ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        viewPager = (ViewPager2) view.findViewById(R.id.viewer_pager);
        elasticLayout = (SwipeableFrameLayout) view.findViewById(R.id.swipeable_layout);
        toolbar = (Toolbar) view.findViewById(R.id.viewer_toolbar);
        controlsLayout = (LinearLayout) view.findViewById(R.id.viewer_controls);
        saveButton = (ImageButton) view.findViewById(R.id.save_button);
        infoButton = (ImageButton) view.findViewById(R.id.info_button);
        shareButton = (ImageButton) view.findViewById(R.id.share_button);
        // The back arrow in the toolbar closes the whole viewer rather than returning to an
        // earlier page.
        toolbar.setNavigationIcon(requireContext().getDrawable(R.drawable.ic_viewer_back));
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

        toolbar.inflateMenu(R.menu.media_viewer);
        // The guards read the item at currentPosition, but the action is performed on
        // viewPager.getCurrentItem(); the two agree as long as onPageSelected has recorded the
        // current page. The listener returns true in every case, so the click counts as handled
        // even when nothing runs.
        toolbar.getMenu()
                .findItem(R.id.menu_action)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (hasItemList()) {
                                    MagicCard payload = ((MagicCard) items.get(currentPosition));
                                    if (getActivity() == null) return true;
                                    if (payload == null) return true;
                                    if (payload.getLabel() == null) return true;

                                    int position = viewPager.getCurrentItem();
                                    adapter.performMenuAction(position);
                                }
                                return true;
                            }
                        }
                );

        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // Without an activity or action handler the tap does nothing; otherwise
                        // the save runs only after the handler reports that storage permission was
                        // granted.
                        if (getActivity() == null) return;
                        if (actionHandler == null) return;

                        actionHandler.requestPermission(
                                new MediaActionHandler.ActionCallback() {
                                    @Override
                                    public void onDenied() {
                                        // Toasts here and below are shown only while getActivity() is
                                        // non-null and not finishing, and any exception from
                                        // showing one is dropped.
                                        try {
                                            if (getActivity() == null) return;
                                            if (getActivity().isFinishing()) return;

                                            Toast.makeText(getActivity(), R.string.viewer_save_denied, Toast.LENGTH_SHORT).show();
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    @Override
                                    public void onGranted() {
                                        if (getActivity() == null) return;
                                        // The public Pictures directory is used only to build a
                                        // file name and path for the MediaStore entry; no file is
                                        // written there directly.
                                        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                                        if (!hasItemList()) return;

                                        MagicCard payload = ((MagicCard) items.get(currentPosition));
                                        // The extension comes from the MIME type, for example
                                        // image/jpeg gives jpg. When the MIME type is null or has
                                        // no known extension the save stops here with no message
                                        // to the user.
                                        String ext = null;
                                        // Get file extension based on MIME type
                                        if (payload.getMimeType() != null) {
                                            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(payload.getMimeType());
                                        }

                                        // Check if file extension exists
                                        if (ext == null) return;

                                        // Check if url exists
                                        if (payload.getLabel() == null) return;

                                        // The name is the current time in milliseconds plus the
                                        // extension, such as <millis>.jpg, so two saves made
                                        // within the same millisecond would get the same name.
                                        File file = new File(pictures.getAbsolutePath() + File.separator +
                                                System.currentTimeMillis() + "." + ext);

                                        Uri insertUri = null;
                                        // Initial capacity 2 matches the two values put below: the
                                        // MIME type and either a display name or a path.
                                        ContentValues values = new ContentValues(2);
                                        // The collection is picked by substring, so video/mp4 goes
                                        // to the video table, audio/ogg to the audio table, and
                                        // every other type, including non-image ones, to the
                                        // images table.
                                        if (payload.getMimeType().contains("video")) {
                                            values.put(MediaStore.Video.Media.MIME_TYPE, payload.getMimeType());
                                            // From API 30 (Android R) only DISPLAY_NAME is given
                                            // and MediaStore decides where the file goes; on older
                                            // versions the absolute path is given in the DATA
                                            // column.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                                            } else {
                                                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                                            }
                                            insertUri = insertMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                        } else if (payload.getMimeType().contains("audio")) {
                                            values.put(MediaStore.Audio.Media.MIME_TYPE, payload.getMimeType());
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
                                            } else {
                                                values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                                            }
                                            insertUri = insertMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                                        } else {
                                            values.put(MediaStore.Images.Media.MIME_TYPE, payload.getMimeType());
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                                            } else {
                                                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                                            }
                                            insertUri = insertMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                        }

                                        // insertMedia returns null when the insert is rejected
                                        // with IllegalArgumentException, and the resolver's insert
                                        // can return null itself; either way a message is shown
                                        // and nothing is copied.
                                        if (insertUri == null) {
                                            if (getActivity() == null) return;
                                            if (getActivity().isFinishing()) return;
                                            try {
                                                Toast.makeText(getActivity(), R.string.viewer_save_not_inserted, Toast.LENGTH_SHORT).show();
                                            } catch (Exception ignored) {
                                            }
                                            return;
                                        }

                                        // Save file to storage
                                        InputStream in = null;
                                        OutputStream out = null;
                                        try {
                                            if (payload.getLabel().contains("content://")) {
                                                in = getActivity().getContentResolver().openInputStream(Uri.parse(payload.getLabel()));
                                            } else {
                                                try {
                                                    in = new FileInputStream(payload.getLabel());
                                                } catch (Exception ignored) {
                                                    String path = payload.getLabel().replace("file://", "");
                                                    in = new FileInputStream(path);
                                                }
                                            }
                                            out = getActivity().getContentResolver().openOutputStream(insertUri);
                                            // Copies in 4096-byte chunks until read() returns -1;
                                            // each write covers only bytesRead bytes, so a short
                                            // final read does not write stale buffer data.
                                            byte[] buffer = new byte[1024 * 4];
                                            int bytesRead = 0;
                                            while ((bytesRead = in.read(buffer)) != -1) {
                                                out.write(buffer, 0, bytesRead);
                                            }
                                            out.flush();
                                            // The streams are closed explicitly on success only;
                                            // on failure the catch block closes whichever of them
                                            // were opened.
                                            in.close();
                                            out.close();

                                            // If the activity is gone or finishing after the copy,
                                            // the method returns before the media scanner
                                            // broadcast is sent.
                                            if (getActivity() == null) return;
                                            if (getActivity().isFinishing()) return;
                                            Toast.makeText(getActivity(), R.string.viewer_saved, Toast.LENGTH_SHORT).show();
                                        } catch (Exception ignored) {
                                            // Any failure during open or copy closes the streams
                                            // and deletes the inserted row, so no empty or partial
                                            // entry stays in MediaStore, then shows the failure
                                            // message.
                                            closeQuietly(in);
                                            closeQuietly(out);
                                            try {
                                                if (getActivity() != null) {
                                                    getActivity().getContentResolver().delete(insertUri, null, null);
                                                }
                                            } catch (Exception ignore) {
                                            }
                                            try {
                                                if (getActivity() == null) return;
                                                if (getActivity().isFinishing()) return;
                                                Toast.makeText(getActivity(), R.string.viewer_save_failed, Toast.LENGTH_SHORT).show();
                                            } catch (Exception ignore) {
                                            }
                                            return;
                                        }

                                        // Notify media scanner
                                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        scanIntent.setData(insertUri);
                                        getActivity().sendBroadcast(scanIntent);
                                    }

                                    @Override
                                    public void onError() {
                                        try {
                                            if (getActivity() == null) return;
                                            if (getActivity().isFinishing()) return;
                                            // The handler reports a failed permission request
                                            // here, which shows a separate message from the denial
                                            // case.
                                            Toast.makeText(getActivity(), R.string.viewer_save_error, Toast.LENGTH_SHORT).show();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                        );

                    }
                }
        );
        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File attachment;
                        Uri uri;

                        try {
                            if (hasItemList()) {
                                MagicCard payload = ((MagicCard) items.get(currentPosition));

                                // Builds an ACTION_SEND intent typed with the item's MIME type;
                                // the read-permission flag lets the receiving app open the URI put
                                // in EXTRA_STREAM.
                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.setType(payload.getMimeType());

                                if (payload.getLabel().startsWith("content")) {
                                    // Content URI
                                    uri = Uri.parse(payload.getLabel());
                                } else {
                                    // File path, shared through the FileProvider
                                    if (getActivity() == null) return;
                                    String path = payload.getLabel().replace("file://", "");
                                    attachment = new File(path);
                                    // A missing file ends the tap silently, without a message.
                                    if (!attachment.exists()) return;

                                    // The authority is the package name plus .file-provider, and
                                    // it must match a FileProvider authority declared in the app
                                    // manifest for getUriForFile to succeed.
                                    uri = FileProvider.getUriForFile(
                                            getActivity(),
                                            getActivity().getPackageName() + ".file-provider",
                                            attachment);
                                }

                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // The chooser lets the user pick the receiving app each time,
                                // under the viewer_share_title string.
                                startActivity(Intent.createChooser(shareIntent, requireContext().getString(R.string.viewer_share_title)));
                            }

                        } catch (Exception e) {
                            // Any exception here, for example from getUriForFile when the path is
                            // outside the provider's configured folders, is printed and the tap
                            // has no visible effect.
                            e.printStackTrace();
                        }
                    }
                }
        );
        infoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasItemList()) {
                            // payload is captured by the anonymous MessageContent below, which
                            // reads it each time one of its getters is called.
                            MagicCard payload = ((MagicCard) items.get(currentPosition));
                            if (getActivity() == null) return;
                            if (actionHandler == null) return;
                            if(payload == null) return;

                            // The item is wrapped in a one-element list, with the label serving as
                            // the content and the content id and MIME type passed through.
                            actionHandler.showInfo(
                                    Collections.singletonList(
                                    new MessageContent() {
                                        @Override
                                        public String getContent() {
                                            return payload.getLabel();
                                        }

                                        @Override
                                        public String getContentId() {
                                            return payload.getContentId();
                                        }

                                        @Override
                                        public String getMimeType() {
                                            return payload.getMimeType();
                                        }
                                    }
                            ));
                        }
                    }
                }
        );

        // Only codes 2012 and 2013 install a dismiss behaviour; any other value, including the
        // default 2011, installs neither here.
        if (dismissStyle == 2012) {
            elasticLayout.setElasticDismisser(elasticDismisser,
                    viewPager
            );
        } else if (dismissStyle == 2013) {
            elasticLayout.setmElasticDismissListener(
                    new DismissTouchListener(
                            new DismissTouchListener.DismissCallback() {
                                @Override
                                public void onSwipeProgress(float y) {
                                    final WindowManager.LayoutParams attributes =
                                            window.getAttributes();
                                    // Dim follows drag progress scaled by 0.8, so y = 0.5 gives a
                                    // dimAmount of 0.4. window is the field assigned in onStart(), and
                                    // it stays null until then.
                                    attributes.dimAmount = y * 0.8f;
                                    window.setAttributes(attributes);
                                }

                                @Override
                                public boolean canDismiss() {
                                    // Returns true in every case, so a completed drag always
                                    // dismisses the viewer.
                                    return true;
                                }

                                @Override
                                public void onDismiss(View view,
                                        boolean isBack) {
                                    try {
                                        // Any exception thrown by dismiss() at the end of the drag
                                        // is dropped, so the gesture ends without closing the
                                        // dialog.
                                        dismiss();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                    )
            );
        }

        // Runs after the adapter has been created above, so the adapter-null branch in setupPager
        // does not apply on this path.
        setupPager(viewPager);
        // Posting runs the block after the first layout pass. Forcing both views to GONE first
        // makes toggleControls take its fade-in branch, so the controls animate in once when the
        // viewer opens.
        view.post(
                new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.GONE);
                        toggleControls();
                    }
                }
        );
    }

    /**
     * The url is not forwarded; the callback receives only this fragment.
     */
    @Override
    public void onPageTap(String url) {
        callback.onPageTap(this);
    }

    @Override
    public void onMediaLongClick(String url) {
        callback.onMediaLongClick(this, url);
    }

    @Override
    public void onMediaClick(String url) {
        callback.onMediaClick(this, url);
    }

    /**
     * Loads the url into the player without starting it and hides the pager; playback waits for
     * the user.
     */
    public void openMedia(String url) {
        playMedia(url, false);
    }

    /**
     * Same as openMedia except that playback starts as soon as the player is ready.
     */
    public void openMediaAutoPlay(String url) {
        playMedia(url, true);
    }

    /**
     * The pager moves away from the page first and the item is removed after. For example, with 3
     * items at index 0 it moves to 1 and then removes 0, and at index 2 it moves to 1 and then
     * removes 2. With a single item, dismiss() does not return from this method, so the page move
     * and the removal below also run.
     */
    public void removeCurrentItem() {
        int position = viewPager.getCurrentItem();
        if (position == 0 && adapter.getItemCount() == 1) {
            dismiss();
        }

        if (position == 0) {
            setPage(position + 1);
        } else {
            setPage(position - 1);
        }

        adapter.removeItem(position);
    }

    /** Rebinds the pages, after the messages behind them have changed. */
    public void refreshContent() {
        // Does nothing when onViewCreated has not yet created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * currentPosition is set before the scroll so that it is already correct before onPageSelected
     * fires; setCurrentItem without a second argument scrolls smoothly.
     */
    public void setPage(int position) {
        currentPosition = position;
        viewPager.setCurrentItem(position);
    }

    /**
     * The old items are copied into an array before the adapter gets the new list, so DiffUtil
     * compares the previous contents with the new ones. The adapter must exist, so this is only
     * valid after onViewCreated.
     */
    public void updateItems(List newItems) {
        MagicCard[] oldItems = (MagicCard[]) adapter.getItems().toArray(new MagicCard[adapter.getItems().size()]);
        adapter.setItems(newItems);
        items = newItems;
        // Items are matched by their content location
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Items with equal labels count as the same item and as unchanged, so a kept item
                // gets no change animation and a label moved to a new index is reported as a move,
                // since move detection is enabled below.
                return TextUtils.equals(oldItems[oldPosition].getLabel(), ((MagicCard) newItems.get(newPosition)).getLabel());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return TextUtils.equals(oldItems[oldPosition].getLabel(), ((MagicCard) newItems.get(newPosition)).getLabel());
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public int getOldListSize() {
                return oldItems.length;
            }
        }, true).dispatchUpdatesTo(adapter);
    }

    /**
     * The item actions check this first, so an empty or null list makes them do nothing; it does
     * not check that currentPosition is within range.
     */
    private boolean hasItemList() {
        return this.items != null && !items.isEmpty();
    }


    /**
     * The direction is chosen from the controls' visibility: GONE fades both views in, VISIBLE
     * fades them out, and INVISIBLE or a null layout does nothing. Only the controls' animation
     * has a listener, and the toolbar's visibility follows it.
     */
    public void toggleControls() {
        Animation fadeIn;
        Animation fadeOutToolbar;
        Animation fadeOut;
        Animation fadeInToolbar;

        if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
            fadeIn = AnimationUtils.loadAnimation(controlsLayout.getContext(),
                    R.anim.viewer_controls_in);
            fadeInToolbar = AnimationUtils.loadAnimation(controlsLayout.getContext(),
                    R.anim.viewer_toolbar_in);
            fadeIn.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Showing the views when the animation starts, not when it ends, lets
                            // the fade-in be drawn at all.
                            controlsLayout.setVisibility(View.VISIBLE);
                            if (getToolbar() != null) {
                                getToolbar().setVisibility(View.VISIBLE);
                            }
                        }
                    });

            controlsLayout.startAnimation(fadeIn);
            if (toolbar != null) {
                toolbar.startAnimation(fadeInToolbar);
            }
        } else if (controlsLayout != null && controlsLayout.getVisibility() == View.VISIBLE) {
            fadeOut = AnimationUtils.loadAnimation(controlsLayout.getContext(),
                    R.anim.viewer_controls_out);
            fadeOutToolbar = AnimationUtils.loadAnimation(controlsLayout.getContext(),
                    R.anim.viewer_toolbar_out);
            fadeOut.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding only when the animation ends keeps the views on screen while
                            // they fade out.
                            controlsLayout.setVisibility(View.GONE);
                            if (getToolbar() != null) {
                                getToolbar().setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

            controlsLayout.startAnimation(fadeOut);
            if (toolbar != null) {
                toolbar.startAnimation(fadeOutToolbar);
            }
        }
    }

    private Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns null in every case.
     */
    private MediaViewerExtras getExtras() {
        return null;
    }

    /**
     * Relies on the caller having checked getActivity() first. Only IllegalArgumentException turns
     * into null; any other exception from insert reaches the caller.
     */
    private Uri insertMedia(Uri contentUri,
            ContentValues values) {
        try {
            return getActivity().getContentResolver().insert(contentUri, values);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A null argument is ignored, and any exception from close() is dropped, so cleanup on the
     * failure path can always finish.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
