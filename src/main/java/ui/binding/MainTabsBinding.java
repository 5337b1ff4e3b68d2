/*
 * Binds the main tabs screen: a FrameLayout root holding a toolbar area, a TabLayout, a divider, a
 * title text, an empty-state layout and a ViewPager. inflate builds the layout unattached and
 * passes it to bind, which checks six children by ID and reuses the root as container. getRoot and
 * container return the same FrameLayout.
 */
package ui.binding;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class MainTabsBinding {
    private final FrameLayout rootView;
    /**
     * Found under the activity_view ID.
     */
    public final RelativeLayout toolbarLayout;
    public final TabLayout tabLayout;
    /**
     * Typed as plain View, so the divider may be any view class.
     */
    public final View divider;
    public final FrameLayout container;
    public final TextView titleText;
    public final RelativeLayout emptyStateLayout;
    public final ViewPager viewPager;

    private MainTabsBinding(FrameLayout frameLayout,
                            RelativeLayout relativeLayout,
                            TabLayout tabLayout,
                            View view,
                            FrameLayout frameLayout2,
                            TextView textView,
                            RelativeLayout relativeLayout2,
                            ViewPager viewPager) {
        this.rootView = frameLayout;
        this.toolbarLayout = relativeLayout;
        this.tabLayout = tabLayout;
        this.divider = view;
        this.container = frameLayout2;
        this.titleText = textView;
        this.emptyStateLayout = relativeLayout2;
        this.viewPager = viewPager;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static MainTabsBinding bind(View view) {
        // i is updated before each lookup so the throw names the ID that came back null; lookups
        // run in field order.
        int i = R.id.activity_view;
        RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.findChildById(view, R.id.activity_view);
        if (relativeLayout != null) {
            i = R.id.tab_layout;
            TabLayout tabLayout = (TabLayout) ViewFinder.findChildById(view, R.id.tab_layout);
            if (tabLayout != null) {
                i = R.id.divider;
                View dividerView = ViewFinder.findChildById(view, R.id.divider);
                if (dividerView != null) {
                    // The root is cast after three lookups succeed, so a root that is not a
                    // FrameLayout but has those children gives ClassCastException instead of the
                    // missing-ID message.
                    FrameLayout frameLayout = (FrameLayout) view;
                    i = R.id.main_title_text;
                    TextView textView = (TextView) ViewFinder.findChildById(view, R.id.main_title_text);
                    if (textView != null) {
                        i = R.id.empty_state_layout;
                        RelativeLayout relativeLayout2 = (RelativeLayout) ViewFinder.findChildById(view, R.id.empty_state_layout);
                        if (relativeLayout2 != null) {
                            i = R.id.view_pager;
                            ViewPager viewPager = (ViewPager) ViewFinder.findChildById(view, R.id.view_pager);
                            if (viewPager != null) {
                                // frameLayout is passed twice, filling both rootView and
                                // container.
                                return new MainTabsBinding(frameLayout,
                                        relativeLayout,
                                        tabLayout,
                                        dividerView,
                                        frameLayout,
                                        textView,
                                        relativeLayout2,
                                        viewPager);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static MainTabsBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root gets no parent layout params and is not attached.
        return inflate(layoutInflater, null, false);
    }

    public static MainTabsBinding inflate(LayoutInflater layoutInflater,
                                          ViewGroup viewGroup,
                                          boolean attachToParent) {
        // attachToParent is applied by hand below; passing true with a null parent throws in
        // addView.
        View inflate = layoutInflater.inflate(R.layout.main_tabs, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
