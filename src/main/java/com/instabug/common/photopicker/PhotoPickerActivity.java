/*
 * Opens the system photo picker for images only and hands the chosen Uri back to the caller as its
 * result. onCreate registers the launcher and starts the picker on first creation. The picker's
 * result flows from the callback through handleUri and onUriPicked into setResultAndFinish, which
 * sets the result and closes the activity. If the user cancels, the picker returns a null Uri, so
 * the caller still receives RESULT_OK, just with no data.
 */
package com.instabug.common.photopicker;

import device.DeviceListener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class PhotoPickerActivity extends ComponentActivity implements DeviceListener {

   private ActivityResultLauncher pickMediaLauncher;

   private final ActivityResultLauncher createPickMediaLauncher() {
      // Callback bound to the onUriReady function reference; equality follows the referenced function
      final class PickMediaCallback implements ActivityResultCallback, FunctionAdapter {
         @Override
         public final void onActivityResult(Object result) {
            this.handleUri((Uri)result);
         }

         @Override
         public final Function<?> getFunctionDelegate() {
            // A new reference is built on each call, so equals and hashCode depend on the
            // referenced function and its bound activity, not on which callback instance holds it.
            return new FunctionReferenceImpl(1, PhotoPickerActivity.this, PhotoPickerActivity.class, "onUriReady", "onUriReady(Landroid/net/Uri;)V", 0);
         }

         public final void handleUri(Uri uri) {
            PhotoPickerActivity.onUriPicked(PhotoPickerActivity.this, uri);
         }

         @Override
         public final boolean equals(Object other) {
            // Two callbacks are equal only if both are function adapters whose delegates are
            // equal, which keeps this consistent with hashCode below.
            return other instanceof ActivityResultCallback && other instanceof FunctionAdapter
               ? Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate())
               : false;
         }

         @Override
         public final int hashCode() {
            return this.getFunctionDelegate().hashCode();
         }
      }
      // Registration must happen before the activity reaches STARTED, which is why the only caller
      // is onCreate.
      return this.registerForActivityResult(new PickVisualMedia(), new PickMediaCallback());
   }


    private final void setResultAndFinish(Uri uri) {
        Intent intent = new Intent();
        Intent resultIntent = intent.setData(uri);
        // -1 is Activity.RESULT_OK; setData(null) from a cancelled pick leaves the intent without
        // data.
        this.setResult(-1, resultIntent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // Registration runs on every creation, including recreation, so a result that arrives
        // after a configuration change still has a callback.
        pickMediaLauncher = this.createPickMediaLauncher();

        // Launches on first creation only; after recreation the open picker's result reaches the re-registered launcher.
        if (savedInstanceState == null) {
            pickMediaLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(PickVisualMedia.ImageOnly.INSTANCE).build());
        }
    }

    /**
     * Static bridge that the callback uses to reach the private setResultAndFinish of the outer
     * activity.
     */
    public static final void onUriPicked(PhotoPickerActivity activity, Uri uri) {
      activity.setResultAndFinish(uri);
   }
}
