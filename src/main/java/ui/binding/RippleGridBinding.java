package ui.binding;

import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;

/**
 * Binding for six ripple layouts and six icons, all bound from the parent that inflate attached
 * them to; no root view of its own is created.
 */
public final class RippleGridBinding {
    private final View rootView;
    public final MaterialRippleLayout firstRipple;
    public final MaterialRippleLayout secondRipple;
    public final MaterialRippleLayout thirdRipple;
    public final MaterialRippleLayout fourthRipple;
    public final MaterialRippleLayout fifthRipple;
    public final MaterialRippleLayout sixthRipple;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    public final ImageView fourthIcon;
    public final ImageView fifthIcon;
    public final ImageView sixthIcon;

    /**
     * Argument order must match the field order; bind passes six ripples, then six icons.
     */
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

    /**
     * Twelve lookups run strictly in sequence: six MaterialRippleLayout children, then six
     * ImageView children.
     */
    public static RippleGridBinding bind(View view) {
        // i is updated before each lookup, so it always equals the ID that failed when the
        // exception is thrown.
        int i = 2131361873;
        // Each cast assumes the ID belongs to the declared widget type; a mismatch throws
        // ClassCastException rather than the missing-view exception.
        MaterialRippleLayout materialRippleLayout = (MaterialRippleLayout) ViewFinder.findChildById(view, 2131361873);
        if (materialRippleLayout != null) {
            i = 2131361877;
            MaterialRippleLayout materialRippleLayout2 = (MaterialRippleLayout) ViewFinder.findChildById(view, 2131361877);
            if (materialRippleLayout2 != null) {
                i = 2131361879;
                MaterialRippleLayout materialRippleLayout3 = (MaterialRippleLayout) ViewFinder.findChildById(view, 2131361879);
                if (materialRippleLayout3 != null) {
                    i = 2131361882;
                    MaterialRippleLayout materialRippleLayout4 = (MaterialRippleLayout) ViewFinder.findChildById(view, 2131361882);
                    if (materialRippleLayout4 != null) {
                        i = 2131361883;
                        MaterialRippleLayout materialRippleLayout5 = (MaterialRippleLayout) ViewFinder.findChildById(view, 2131361883);
                        if (materialRippleLayout5 != null) {
                            i = 2131361909;
                            MaterialRippleLayout materialRippleLayout6 = (MaterialRippleLayout) ViewFinder.findChildById(view, 2131361909);
                            if (materialRippleLayout6 != null) {
                                i = 2131362139;
                                ImageView imageView = (ImageView) ViewFinder.findChildById(view, 2131362139);
                                if (imageView != null) {
                                    i = 2131362189;
                                    ImageView imageView2 = (ImageView) ViewFinder.findChildById(view, 2131362189);
                                    if (imageView2 != null) {
                                        i = 2131362238;
                                        ImageView imageView3 = (ImageView) ViewFinder.findChildById(view, 2131362238);
                                        if (imageView3 != null) {
                                            i = 2131362305;
                                            ImageView imageView4 = (ImageView) ViewFinder.findChildById(view, 2131362305);
                                            if (imageView4 != null) {
                                                i = 2131362399;
                                                ImageView imageView5 = (ImageView) ViewFinder.findChildById(view, 2131362399);
                                                if (imageView5 != null) {
                                                    i = 2131363139;
                                                    ImageView imageView6 = (ImageView) ViewFinder.findChildById(view, 2131363139);
                                                    if (imageView6 != null) {
                                                        // Reached only when all twelve views are non-null;
                                                        // view here is the parent, not an inflated root.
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
        // Only the first missing view is reported; later IDs are never checked once one lookup
        // fails.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static RippleGridBinding inflate(LayoutInflater layoutInflater,
                                            ViewGroup viewGroup) {
        // Without a parent there is nowhere to inflate into, so null throws NullPointerException
        // with the message "parent".
        if (viewGroup != null) {
            // The two-argument inflate attaches the layout's views to viewGroup; calling this
            // twice on one parent adds a second set.
            layoutInflater.inflate(2131558483, viewGroup);
            // Binding searches the parent because the inflated views now live inside it.
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }
}
