package app.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Drags a view up or down behind the finger and dismisses it once it is let go far enough away
 * (a third of its height); otherwise it springs back. Progress runs from 1 (in place) to 0 (at
 * the dismiss distance).
 */
public class ElasticDismisser {

    public interface Callback {
        void onDismiss(View view);

        void onProgress(float progress);
    }

    private static final long ANIMATION_MS = 200L;

    private final Callback callback;

    public ElasticDismisser(Callback callback) {
        this.callback = callback;
    }

    /** Moves the view to a vertical drag distance and reports the progress. */
    public void onDrag(View view, float dy) {
        view.setTranslationY(dy);
        callback.onProgress(progressOf(view, dy));
    }

    /** Ends a drag: dismisses when the distance is reached, else moves the view back. */
    public void onRelease(View view, float dy) {
        if (progressOf(view, dy) <= 0f) {
            view.animate()
                    .translationY(dy > 0 ? view.getHeight() : -view.getHeight())
                    .setDuration(ANIMATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onDismiss(view);
                        }
                    });
        } else {
            view.animate().translationY(0f).setDuration(ANIMATION_MS).setListener(null);
            callback.onProgress(1f);
        }
    }

    float progressOf(View view, float dy) {
        float distance = Math.max(1f, view.getHeight() / 3f);
        return Math.max(0f, 1f - Math.abs(dy) / distance);
    }
}
