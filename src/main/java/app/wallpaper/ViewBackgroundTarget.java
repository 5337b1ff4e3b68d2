/*
 * Glide target that shows a loaded drawable as a view's background instead of its image content,
 * and puts the placeholder back as the background when the request is cleared.
 */
package app.wallpaper;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

class ViewBackgroundTarget extends CustomViewTarget {

    final WallpaperPagerAdapter adapter;

    ViewBackgroundTarget(WallpaperPagerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        ViewCompat.setBackground(view, placeholder);
    }

    public void setDrawable(Drawable drawable, Transition transition) {
        // r is the target view kept by the base target
        ViewCompat.setBackground(view,drawable);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) { }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The resource is cast to Drawable, so this target only suits requests that decode to a
        // drawable.
        setDrawable((Drawable) resource, transition);
    }
}
