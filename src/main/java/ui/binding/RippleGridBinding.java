/*
 * Binds a grid of six ripple-wrapped actions and their six icons from a layout inflated directly
 * into a caller-supplied parent. inflate attaches the layout's content to the parent and runs bind
 * on the parent, which becomes the root; bind checks twelve children by ID, ripples first and
 * icons after. The binding offers only the twelve public fields, with no getRoot.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;

public final class RippleGridBinding {
    /**
     * After inflate this is the caller's parent, since the layout's content is added into it.
     */
    private final View rootView;
    /**
     * The six ripple fields map in order to action_close, action_copy, action_delete, action_edit,
     * action_forward and action_share.
     */
    public final MaterialRippleLayout firstRipple;
    public final MaterialRippleLayout secondRipple;
    public final MaterialRippleLayout thirdRipple;
    public final MaterialRippleLayout fourthRipple;
    public final MaterialRippleLayout fifthRipple;
    public final MaterialRippleLayout sixthRipple;
    /**
     * The six icon fields map in the same order to icon_close, icon_copy, icon_delete, icon_edit,
     * icon_forward and icon_share, so firstRipple and firstIcon both come from the close IDs.
     */
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    public final ImageView fourthIcon;
    public final ImageView fifthIcon;
    public final ImageView sixthIcon;

    private RippleGridBinding(View view,
                              MaterialRippleLayout materialRippleLayout,
                              MaterialRippleLayout materialRippleLayout2,
                              MaterialRippleLayout materialRippleLayout3,
                              MaterialRippleLayout materialRippleLayout4,
                              MaterialRippleLayout materialRippleLayout5,
                              MaterialRippleLayout materialRippleLayout6,
                              ImageView imageView,
                              ImageView imageView2,
                              ImageView imageView3,
                              ImageView imageView4,
                              ImageView imageView5,
                              ImageView imageView6) {
        this.rootView = view;
        this.firstRipple = materialRippleLayout;
        this.secondRipple = materialRippleLayout2;
        this.thirdRipple = materialRippleLayout3;
        this.fourthRipple = materialRippleLayout4;
        this.fifthRipple = materialRippleLayout5;
        this.sixthRipple = materialRippleLayout6;
        this.firstIcon = imageView;
        this.secondIcon = imageView2;
        this.thirdIcon = imageView3;
        this.fourthIcon = imageView4;
        this.fifthIcon = imageView5;
        this.sixthIcon = imageView6;
    }

    public static RippleGridBinding bind(View view) {
        // i is reassigned before each of the twelve lookups; the first null skips all later checks
        // and reaches the throw with that ID, e.g. a missing icon_edit is reported as icon_edit
        // even if icon_share is also absent.
        int i = R.id.action_close;
        MaterialRippleLayout materialRippleLayout = (MaterialRippleLayout) ViewFinder.findChildById(view, R.id.action_close);
        if (materialRippleLayout != null) {
            i = R.id.action_copy;
            MaterialRippleLayout materialRippleLayout2 = (MaterialRippleLayout) ViewFinder.findChildById(view, R.id.action_copy);
            if (materialRippleLayout2 != null) {
                i = R.id.action_delete;
                MaterialRippleLayout materialRippleLayout3 = (MaterialRippleLayout) ViewFinder.findChildById(view, R.id.action_delete);
                if (materialRippleLayout3 != null) {
                    i = R.id.action_edit;
                    MaterialRippleLayout materialRippleLayout4 = (MaterialRippleLayout) ViewFinder.findChildById(view, R.id.action_edit);
                    if (materialRippleLayout4 != null) {
                        i = R.id.action_forward;
                        MaterialRippleLayout materialRippleLayout5 = (MaterialRippleLayout) ViewFinder.findChildById(view, R.id.action_forward);
                        if (materialRippleLayout5 != null) {
                            i = R.id.action_share;
                            MaterialRippleLayout materialRippleLayout6 = (MaterialRippleLayout) ViewFinder.findChildById(view, R.id.action_share);
                            if (materialRippleLayout6 != null) {
                                i = R.id.icon_close;
                                ImageView imageView = (ImageView) ViewFinder.findChildById(view, R.id.icon_close);
                                if (imageView != null) {
                                    i = R.id.icon_copy;
                                    ImageView imageView2 = (ImageView) ViewFinder.findChildById(view, R.id.icon_copy);
                                    if (imageView2 != null) {
                                        i = R.id.icon_delete;
                                        ImageView imageView3 = (ImageView) ViewFinder.findChildById(view, R.id.icon_delete);
                                        if (imageView3 != null) {
                                            i = R.id.icon_edit;
                                            ImageView imageView4 = (ImageView) ViewFinder.findChildById(view, R.id.icon_edit);
                                            if (imageView4 != null) {
                                                i = R.id.icon_forward;
                                                ImageView imageView5 = (ImageView) ViewFinder.findChildById(view, R.id.icon_forward);
                                                if (imageView5 != null) {
                                                    i = R.id.icon_share;
                                                    ImageView imageView6 = (ImageView) ViewFinder.findChildById(view, R.id.icon_share);
                                                    if (imageView6 != null) {
                                                        // Arguments follow the constructor order, six
                                                        // ripples then six icons; swapping two of the same
                                                        // type here would still compile but bind the wrong
                                                        // fields.
                                                        return new RippleGridBinding(view,
                                                                materialRippleLayout,
                                                                materialRippleLayout2,
                                                                materialRippleLayout3,
                                                                materialRippleLayout4,
                                                                materialRippleLayout5,
                                                                materialRippleLayout6,
                                                                imageView,
                                                                imageView2,
                                                                imageView3,
                                                                imageView4,
                                                                imageView5,
                                                                imageView6);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the int ID stored in i to its full resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static RippleGridBinding inflate(LayoutInflater layoutInflater,
                                            ViewGroup viewGroup) {
        // A parent is required because the two-argument inflate adds the layout to it; null throws
        // before anything is inflated.
        if (viewGroup != null) {
            // Passing a root makes inflate attach the content and return that root, which is why
            // the parent itself is bound next and becomes rootView.
            layoutInflater.inflate(R.layout.ripple_grid, viewGroup);
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }
}
