/*
 * Fills the view fields of a MessengerActivityBase from an inflated view hierarchy. The
 * constructor first lets BaseActivityBase_ViewBinding bind the fields that class covers. It then
 * looks up each messenger view by its resource id in source and writes it straight into the
 * matching field on the target. Because the fields are assigned directly from this class, they
 * cannot be private, and renaming one means editing both the activity and its quoted label here.
 * MessengerActivity_ViewBinding reuses this constructor through super, so every field set here is
 * also set for a MessengerActivity.
 */
package com.prirara.chat.sms.presentation.messenger;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;

import binding.ViewFinder;
import io.alterac.blurkit.BlurLayout;

public class MessengerActivityBase_ViewBinding extends BaseActivityBase_ViewBinding {
    /**
     * Each binding class in this chain holds its own target reference, typed to the class it binds
     * and separate from the one kept by its subclass.
     */
    private MessengerActivityBase target;

    /**
     * Source must contain every id listed below, since each lookup is made against it. The
     * target's fields are only filled once this constructor returns.
     */
    public MessengerActivityBase_ViewBinding(MessengerActivityBase target, View source) {
        // The base binding runs first, so inherited fields are set before any messenger field;
        // Java also requires this call before the assignments.
        super(target, source);
        this.target = target;
        // Each typed lookup passes both a class token and an explicit cast, and the quoted text
        // names the field being filled. The class given here must match the widget that the layout
        // declares for that id.
        target.mRecyclerView = (RecyclerView) ViewFinder.findRequiredViewAsType(source, R.id.messenger_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTabLayout = (TabLayout) ViewFinder.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.mAppBar = (AppBarLayout) ViewFinder.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);
        target.mSearchView = (SearchView) ViewFinder.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
        // Both space views are bound as plain View with no cast, so the layout may use any view
        // type for these ids.
        target.mSearchTopSpace = ViewFinder.findRequiredView(source, R.id.search_top_space, "field 'mSearchTopSpace'");
        target.mMenuTopSpace = ViewFinder.findRequiredView(source, R.id.menu_top_space, "field 'mMenuTopSpace'");
        target.mMenuMore = (AppCompatImageView) ViewFinder.findRequiredViewAsType(source, R.id.menu_more, "field 'mMenuMore'", AppCompatImageView.class);
        target.mUnreadIndicator = (ImageView) ViewFinder.findRequiredViewAsType(source, R.id.unread_indicator, "field 'mUnreadIndicator'", ImageView.class);
        target.mFab = (FloatingActionButton) ViewFinder.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        target.noMessagesText = (TextView) ViewFinder.findRequiredViewAsType(source, R.id.no_messages_text, "field 'noMessagesText'", TextView.class);
        target.mNotifierLyt = (LinearLayout) ViewFinder.findRequiredViewAsType(source, R.id.notifier_layout, "field 'mNotifierLyt'", LinearLayout.class);
        target.dismissButton = (Button) ViewFinder.findRequiredViewAsType(source, R.id.dismiss_button, "field 'dismissButton'", Button.class);
        target.installButton = (Button) ViewFinder.findRequiredViewAsType(source, R.id.install_button, "field 'installButton'", Button.class);
        target.mDimLayout = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.dim_layout, "field 'mDimLayout'", RelativeLayout.class);
        // The field name and the id differ here (mTopBlurView from top_mask), as with mShadow from
        // mask and mDrawerLayout from content, so search by id when tracing these in the layout.
        target.mTopBlurView = (BlurLayout) ViewFinder.findRequiredViewAsType(source, R.id.top_mask, "field 'mTopBlurView'", BlurLayout.class);
        // The id content must resolve to a DrawerLayout; the class argument here has to change if
        // that widget in the layout changes.
        target.mDrawerLayout = (DrawerLayout) ViewFinder.findRequiredViewAsType(source, R.id.content, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mMenuListView = (ListView) ViewFinder.findRequiredViewAsType(source, R.id.menu_list_view, "field 'mMenuListView'", ListView.class);
        target.mAppTitleContainer = (LinearLayout) ViewFinder.findRequiredViewAsType(source, R.id.app_title_container, "field 'mAppTitleContainer'", LinearLayout.class);
        target.mAppTitle = (TextView) ViewFinder.findRequiredViewAsType(source, R.id.app_title, "field 'mAppTitle'", TextView.class);
        target.mPhoneNumber = (TextView) ViewFinder.findRequiredViewAsType(source, R.id.phone_number, "field 'mPhoneNumber'", TextView.class);
        target.mPhoneNumbers = (LinearLayout) ViewFinder.findRequiredViewAsType(source, R.id.phone_numbers, "field 'mPhoneNumbers'", LinearLayout.class);
        // mShadow is also a plain View, so any widget type at id mask satisfies it.
        target.mShadow = ViewFinder.findRequiredView(source, R.id.mask, "field 'mShadow'");
        target.mXiaomiDismissButton = (Button) ViewFinder.findRequiredViewAsType(source, R.id.xiaomi_dismiss_button, "field 'mXiaomiDismissButton'", Button.class);
        target.mGoToSettings = (Button) ViewFinder.findRequiredViewAsType(source, R.id.go_to_settings, "field 'mGoToSettings'", Button.class);
        target.mMainContent = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.main_content, "field 'mMainContent'", RelativeLayout.class);
        target.mThreadSectionView = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.thread_section_view, "field 'mThreadSectionView'", RelativeLayout.class);
        target.mXiaomiNotificationLyt = (LinearLayout) ViewFinder.findRequiredViewAsType(source, R.id.xiaomi_notification_lyt, "field 'mXiaomiNotificationLyt'", LinearLayout.class);
        target.mNavigationView = (NavigationView) ViewFinder.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
        target.mNoNetworkLayout = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.no_network_layout, "field 'mNoNetworkLayout'", RelativeLayout.class);
        target.mNoNetworkCta = (Button) ViewFinder.findRequiredViewAsType(source, R.id.no_network_cta, "field 'mNoNetworkCta'", Button.class);
        target.mPendingMmsText = (TextView) ViewFinder.findRequiredViewAsType(source, R.id.pending_mms_text, "field 'mPendingMmsText'", TextView.class);
        target.mNoNetworkDismiss = (Button) ViewFinder.findRequiredViewAsType(source, R.id.no_network_dismiss, "field 'mNoNetworkDismiss'", Button.class);
        target.mSpinningLoader = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, R.id.spinning_loader, "field 'mSpinningLoader'", RelativeLayout.class);
        target.mFabSelectAll = (ExtendedFloatingActionButton) ViewFinder.findRequiredViewAsType(source, R.id.fab_select_all, "field 'mFabSelectAll'", ExtendedFloatingActionButton.class);
        target.mFabArrowUp = (ExtendedFloatingActionButton) ViewFinder.findRequiredViewAsType(source, R.id.fab_arrow_up, "field 'mFabArrowUp'", ExtendedFloatingActionButton.class);
        target.mFabArrowDown = (ExtendedFloatingActionButton) ViewFinder.findRequiredViewAsType(source, R.id.fab_arrow_down, "field 'mFabArrowDown'", ExtendedFloatingActionButton.class);
        // Last lookup; a new view field added to the activity needs its own line here, or it stays
        // unset after binding.
        target.mActivityView = (FrameLayout) ViewFinder.findRequiredViewAsType(source, R.id.activity_view, "field 'mActivityView'", FrameLayout.class);
    }
}
