package com.prirara.chat.sms.presentation.messenger;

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

/**
 * Binds the messenger screen's views from a root view onto the fields of a MessengerActivityBase.
 * The fields are assigned directly from this class, so each bound field in the target must be
 * visible to this package.
 */
public class MessengerActivityBase_ViewBinding extends BaseActivityBase_ViewBinding {
    /**
     * Holds the activity whose fields were bound. It is set once in the constructor.
     */
    private MessengerActivityBase target;

    /**
     * Views from the parent binding are bound before any field here. A subclass binding calls this
     * constructor first, so by the time it runs, every field set below is already populated.
     */
    public MessengerActivityBase_ViewBinding(MessengerActivityBase target, View source) {
        // Must stay the first statement. Java requires it, and it lets fields from the base
        // activity be bound before this screen's fields.
        super(target, source);
        this.target = target;
        // Each lookup passes the view id, a field label used for reporting, and the expected
        // class. The explicit cast matches the field's declared type, and a view of another type
        // fails here with a ClassCastException.
        target.mRecyclerView = (RecyclerView) ViewFinder.findRequiredViewAsType(source, 2131363044, "field 'mRecyclerView'", RecyclerView.class);
        target.mTabLayout = (TabLayout) ViewFinder.findRequiredViewAsType(source, 2131363251, "field 'mTabLayout'", TabLayout.class);
        target.mAppBar = (AppBarLayout) ViewFinder.findRequiredViewAsType(source, 2131361985, "field 'mAppBar'", AppBarLayout.class);
        target.mSearchView = (SearchView) ViewFinder.findRequiredViewAsType(source, 2131363104, "field 'mSearchView'", SearchView.class);
        // No class argument and no cast here, so this field and mMenuTopSpace can be assigned any
        // view the layout supplies under that id.
        target.mSearchTopSpace = ViewFinder.findRequiredView(source, 2131363103, "field 'mSearchTopSpace'");
        target.mMenuTopSpace = ViewFinder.findRequiredView(source, 2131362811, "field 'mMenuTopSpace'");
        target.mMenuMore = (AppCompatImageView) ViewFinder.findRequiredViewAsType(source, 2131362810, "field 'mMenuMore'", AppCompatImageView.class);
        target.mUnreadIndicator = (ImageView) ViewFinder.findRequiredViewAsType(source, 2131363426, "field 'mUnreadIndicator'", ImageView.class);
        target.mFab = (FloatingActionButton) ViewFinder.findRequiredViewAsType(source, 2131362345, "field 'mFab'", FloatingActionButton.class);
        target.noMessagesText = (TextView) ViewFinder.findRequiredViewAsType(source, 2131362905, "field 'noMessagesText'", TextView.class);
        target.mNotifierLyt = (LinearLayout) ViewFinder.findRequiredViewAsType(source, 2131362925, "field 'mNotifierLyt'", LinearLayout.class);
        target.dismissButton = (Button) ViewFinder.findRequiredViewAsType(source, 2131362275, "field 'dismissButton'", Button.class);
        target.installButton = (Button) ViewFinder.findRequiredViewAsType(source, 2131362709, "field 'installButton'", Button.class);
        target.mDimLayout = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, 2131362038, "field 'mDimLayout'", RelativeLayout.class);
        target.mTopBlurView = (BlurLayout) ViewFinder.findRequiredViewAsType(source, 2131363369, "field 'mTopBlurView'", BlurLayout.class);
        target.mDrawerLayout = (DrawerLayout) ViewFinder.findRequiredViewAsType(source, 2131362183, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mMenuListView = (ListView) ViewFinder.findRequiredViewAsType(source, 2131362809, "field 'mMenuListView'", ListView.class);
        target.mAppTitleContainer = (LinearLayout) ViewFinder.findRequiredViewAsType(source, 2131361984, "field 'mAppTitleContainer'", LinearLayout.class);
        target.mAppTitle = (TextView) ViewFinder.findRequiredViewAsType(source, 2131361983, "field 'mAppTitle'", TextView.class);
        target.mPhoneNumber = (TextView) ViewFinder.findRequiredViewAsType(source, 2131362970, "field 'mPhoneNumber'", TextView.class);
        target.mPhoneNumbers = (LinearLayout) ViewFinder.findRequiredViewAsType(source, 2131362971, "field 'mPhoneNumbers'", LinearLayout.class);
        // Like the two space fields above, the shadow is bound without a type check.
        target.mShadow = ViewFinder.findRequiredView(source, 2131363132, "field 'mShadow'");
        target.mXiaomiDismissButton = (Button) ViewFinder.findRequiredViewAsType(source, 2131363478, "field 'mXiaomiDismissButton'", Button.class);
        target.mGoToSettings = (Button) ViewFinder.findRequiredViewAsType(source, 2131362427, "field 'mGoToSettings'", Button.class);
        target.mMainContent = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, 2131362768, "field 'mMainContent'", RelativeLayout.class);
        target.mThreadSectionView = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, 2131363323, "field 'mThreadSectionView'", RelativeLayout.class);
        target.mXiaomiNotificationLyt = (LinearLayout) ViewFinder.findRequiredViewAsType(source, 2131363479, "field 'mXiaomiNotificationLyt'", LinearLayout.class);
        target.mNavigationView = (NavigationView) ViewFinder.findRequiredViewAsType(source, 2131362893, "field 'mNavigationView'", NavigationView.class);
        target.mNoNetworkLayout = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, 2131362910, "field 'mNoNetworkLayout'", RelativeLayout.class);
        target.mNoNetworkCta = (Button) ViewFinder.findRequiredViewAsType(source, 2131362906, "field 'mNoNetworkCta'", Button.class);
        target.mPendingMmsText = (TextView) ViewFinder.findRequiredViewAsType(source, 2131362963, "field 'mPendingMmsText'", TextView.class);
        target.mNoNetworkDismiss = (Button) ViewFinder.findRequiredViewAsType(source, 2131362907, "field 'mNoNetworkDismiss'", Button.class);
        target.mSpinningLoader = (RelativeLayout) ViewFinder.findRequiredViewAsType(source, 2131363185, "field 'mSpinningLoader'", RelativeLayout.class);
        target.mFabSelectAll = (ExtendedFloatingActionButton) ViewFinder.findRequiredViewAsType(source, 2131362351, "field 'mFabSelectAll'", ExtendedFloatingActionButton.class);
        target.mFabArrowUp = (ExtendedFloatingActionButton) ViewFinder.findRequiredViewAsType(source, 2131362348, "field 'mFabArrowUp'", ExtendedFloatingActionButton.class);
        target.mFabArrowDown = (ExtendedFloatingActionButton) ViewFinder.findRequiredViewAsType(source, 2131362347, "field 'mFabArrowDown'", ExtendedFloatingActionButton.class);
        target.mActivityView = (FrameLayout) ViewFinder.findRequiredViewAsType(source, 2131361922, "field 'mActivityView'", FrameLayout.class);
    }
}
