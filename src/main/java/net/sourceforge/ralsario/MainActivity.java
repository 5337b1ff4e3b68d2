/*
 * Reserves a place for the capture before launching the camera app, then reports that place back
 * once the camera app returns. The fields item and output record that place. They are saved and
 * restored across recreation, so onActivityResult still knows which place to report and, when
 * nothing was taken, which media store item to delete.
 */
package net.sourceforge.ralsario;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.utils.ColorUtils;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo (extra photo_camera) or a video with the device's camera app and hands the file
 * back to the composer under io.memfis19.annca.camera_video_file_path, the key the composer reads:
 * its "file://" path, or from Android 10 on, the path of the media store item it was taken into
 * (the composer reads "content://media" + that path).
 */
public class MainActivity extends Activity {

    /**
     * Request code for the single capture this activity starts; onActivityResult does not check
     * it.
     */
    private static final int REQUEST_CAPTURE = 1;
    private File output;
    private Uri item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is being recreated while the camera app is open: restore where the capture
        // goes, and return so a second capture is not launched.
        if (savedInstanceState != null) {
            item = savedInstanceState.getParcelable("item");
            String path = savedInstanceState.getString("output");
            output = path == null ? null : new File(path);
            return;
        }
        // A missing extra means a photo.
        boolean photo = getIntent().getBooleanExtra("photo_camera", true);
        try {
            Uri uri;
            if (ColorUtils.useContentUris()) {
                ContentValues values = new ContentValues();
                // The display name is, for example, "photo_" followed by the current time in
                // milliseconds.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, (photo ? "photo_" : "video_") + System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.MIME_TYPE, photo ? "image/jpeg" : "video/mp4");
                uri = item = getContentResolver().insert(photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // A temporary file in the app's cache, for example "photo_" + random digits +
                // ".jpg". It is handed out through FileProvider because a plain file URI cannot be
                // given to another app.
                output = File.createTempFile(photo ? "photo_" : "video_", photo ? ".jpg" : ".mp4", getCacheDir());
                // getUriForFile throws IllegalArgumentException when no provider with this
                // authority covers the file; the catch below handles that.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".file-provider", output);
            }
            Intent capture = new Intent(photo ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (IOException | ActivityNotFoundException | IllegalArgumentException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("item", item);
        outState.putString("output", output == null ? null : output.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A media store item is checked first; its result carries the URI's path rather than a
        // file path.
        if (resultCode == RESULT_OK && item != null) {
            setResult(RESULT_OK, new Intent().putExtra("io.memfis19.annca.camera_video_file_path", item.getPath()));
        } else if (resultCode == RESULT_OK && output != null && output.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("io.memfis19.annca.camera_video_file_path", output.getAbsolutePath()));
        } else {
            if (item != null) {
                getContentResolver().delete(item, null, null); // nothing was taken into it
            }
            setResult(RESULT_CANCELED);
        }
        // Every outcome ends the activity, so it never stays open after the camera app returns.
        finish();
    }
}
