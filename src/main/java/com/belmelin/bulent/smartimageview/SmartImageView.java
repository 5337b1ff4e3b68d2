/*
 * Loads an image from a url into this view through Glide and clears it again, so callers only pass
 * a url and a listener. Both calls need a context and do nothing without one.
 */
package com.belmelin.bulent.smartimageview;

import com.bumptech.glide.request.RequestListener;

import imaging.ImageRequestOptions;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

public class SmartImageView extends AppCompatImageView {
    public SmartImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }


    public void clearImage() {
        if (getContext() != null) {
            // Uses the application context, so the request is not tied to an activity's lifecycle.
            // Clearing cancels any pending load for this view.
            Glide.with(getContext().getApplicationContext()).clear(this);
        }
    }

    public void loadImage(String url, RequestListener imageLoadingListener) {
        // A fresh options object is built for each load.
        ImageRequestOptions requestOptions = (ImageRequestOptions) new ImageRequestOptions()
                .applyDefaults();


        if (getContext() != null) {
            try {
                Glide.with(getContext().getApplicationContext())
                        .load(url)
                        .apply(requestOptions)
                        .addListener(imageLoadingListener)
                        .into(this);
            } catch (Exception e) {
                // Errors are logged and not rethrown, so the view keeps whatever it showed before
                // the call.
                Log.e("SmartImageView", "Failed to use Glide : " + e.getMessage());
            }

        }

    }
}
