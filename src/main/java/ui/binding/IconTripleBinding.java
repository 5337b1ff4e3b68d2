/*
 * Binds three icon views from a layout that is inflated straight into a caller-supplied parent.
 * inflate adds the layout's content to that parent and then runs bind on the parent, so the
 * binding's root is the parent itself and the icons are searched for inside it.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public final class IconTripleBinding {
    /**
     * The view given to bind; after inflate this is the caller's parent, not a view created here.
     */
    private final View rootView;
    public final AppCompatImageView firstIcon;
    public final AppCompatImageView secondIcon;
    public final AppCompatImageView thirdIcon;

    private IconTripleBinding(View view,
                              AppCompatImageView appCompatImageView,
                              AppCompatImageView appCompatImageView2,
                              AppCompatImageView appCompatImageView3) {
        this.rootView = view;
        this.firstIcon = appCompatImageView;
        this.secondIcon = appCompatImageView2;
        this.thirdIcon = appCompatImageView3;
    }

    public static IconTripleBinding bind(View view) {
        // Each lookup sets i first, so the exception names the icon that was missing, e.g.
        // second_icon if only the first one is found.
        int i = R.id.first_icon;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewFinder.findChildById(view, R.id.first_icon);
        if (appCompatImageView != null) {
            i = R.id.second_icon;
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewFinder.findChildById(view, R.id.second_icon);
            if (appCompatImageView2 != null) {
                i = R.id.third_icon;
                AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewFinder.findChildById(view, R.id.third_icon);
                if (appCompatImageView3 != null) {
                    return new IconTripleBinding(view,
                            appCompatImageView,
                            appCompatImageView2,
                            appCompatImageView3);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static IconTripleBinding inflate(LayoutInflater layoutInflater,
                                            ViewGroup viewGroup) {
        // A parent is required because the two-argument inflate attaches the inflated content to
        // it; null throws before anything is inflated.
        if (viewGroup != null) {
            layoutInflater.inflate(R.layout.icon_triple, viewGroup);
            // Binding the parent rather than a new view works because inflate with a root attaches
            // into and returns that root.
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }
}
