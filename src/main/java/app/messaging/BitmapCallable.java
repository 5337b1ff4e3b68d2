/*
 * Supplies, on each call, a new BitmapEmitter holding this object's drawable, context and name, so
 * that Observable.defer in ChatThemeStore.saveDrawable builds a fresh PNG save for every
 * subscription.
 */
package app.messaging;

import io.reactivex.ObservableSource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Callable;

class BitmapCallable implements Callable {
    final Drawable drawable;
    final Context context;
    final String name;

    BitmapCallable(Drawable drawable, Context context, String name) {
        this.drawable = drawable;
        this.context = context;
        this.name = name;
    }

    @Override
    public ObservableSource call() {
        return new BitmapEmitter(this);
    }
}
