package app.animation;

import android.view.animation.Animation;

/**
 * Subclasses still implement onAnimationEnd; the other two callbacks default to empty.
 */
public abstract class AnimationListenerBase implements Animation.AnimationListener {
	// No-op, override in subclass as needed
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	// No-op, override in subclass as needed
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
