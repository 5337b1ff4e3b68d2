package app.wallpaper;

import E1.d_2;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.P_2;

/**
 * Puts each loaded drawable on the view as its background. A failed load leaves the existing
 * background unchanged.
 */
class ViewBackgroundTarget extends d_2 {

    final WallpaperPagerAdapter adapter;

    ViewBackgroundTarget(WallpaperPagerAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }

    @Override
    protected void d(Drawable placeholder) { }

    public void setDrawable(Drawable drawable, F1.d_2 transition) {
        // r is the target view kept by the base target
        P_2.s0(r,drawable);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) { }

    @Override
    public void onResourceReady(Object resource, F1.d_2 transition) {
        setDrawable((Drawable) resource, transition);
    }
}
