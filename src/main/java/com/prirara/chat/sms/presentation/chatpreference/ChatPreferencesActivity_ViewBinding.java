/*
 * Connects a ChatPreferencesActivity to its inflated layout by finding each required view under
 * source by id and storing it in the matching activity field. The superclass constructor runs
 * first, then each lookup in order. A missing view, or one of the wrong type, makes
 * findRequiredViewAsType throw, which stops the binding at the first mismatch and leaves the later
 * fields unset. The quoted field description names the field in that error message.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;
import com.stfalcon.chatkit.messages.MessagesList;
import com.yarolegovich.discretescrollview.CarousalRecyclerView;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;

import butterknife.internal.Utils;

public class ChatPreferencesActivity_ViewBinding extends BaseActivityBase_ViewBinding {
  private ChatPreferencesActivity target7;

  /**
   * source is the root searched for every id, so it must be the layout this activity inflated;
   * every lookup here is required, with no optional view.
   */
  public ChatPreferencesActivity_ViewBinding(ChatPreferencesActivity target7, View source) {
    super(target7, source);
    this.target7 = target7;

    target7.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", RelativeLayout.class);
    target7.mMessagesList = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'mMessagesList'", MessagesList.class);
    // The preference list has to be a CarousalRecyclerView from the discretescrollview library, or
    // the type check fails.
    target7.mPreferenceList = Utils.findRequiredViewAsType(source, R.id.preference_list, "field 'mPreferenceList'", CarousalRecyclerView.class);
    target7.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target7.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target7.mApplyButton = Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'mApplyButton'", Button.class);
    target7.mResetButton = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field 'mResetButton'", Button.class);
    target7.mCancelButton = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancelButton'", Button.class);
    target7.mApplyAllLayout = Utils.findRequiredViewAsType(source, R.id.layout_apply_all, "field 'mApplyAllLayout'", LinearLayout.class);
    target7.mApplyAllSwitch = Utils.findRequiredViewAsType(source, R.id.apply_all_switch, "field 'mApplyAllSwitch'", LabeledSwitch.class);
    target7.mApplyAllTextView = Utils.findRequiredViewAsType(source, R.id.apply_all_textview, "field 'mApplyAllTextView'", TextView.class);
    target7.mPageNavigationView = Utils.findRequiredViewAsType(source, R.id.preference_navigation_tabs, "field 'mPageNavigationView'", PageNavigationView.class);
    // The three option panes use different container types (LinearLayout, RelativeLayout,
    // LinearLayout), so changing a pane's root type in the layout means changing the class named
    // here too.
    target7.mThemeOptions = Utils.findRequiredViewAsType(source, R.id.layout_theme_options, "field 'mThemeOptions'", LinearLayout.class);
    target7.mBackgroundOptions = Utils.findRequiredViewAsType(source, R.id.pane_background, "field 'mBackgroundOptions'", RelativeLayout.class);
    target7.mChatBubbleOptions = Utils.findRequiredViewAsType(source, R.id.pane_chat_bubble, "field 'mChatBubbleOptions'", LinearLayout.class);
    // The four colour pickers are checked only as RecyclerView, so any RecyclerView subclass in
    // the layout passes.
    target7.mPrimaryColorPicker = Utils.findRequiredViewAsType(source, R.id.primary_color_picker, "field 'mPrimaryColorPicker'", RecyclerView.class);
    target7.mAccentColorPicker = Utils.findRequiredViewAsType(source, R.id.accent_color_picker, "field 'mAccentColorPicker'", RecyclerView.class);
    target7.mReceivedBubbleColorPicker = Utils.findRequiredViewAsType(source, R.id.received_bubble_color_picker, "field 'mReceivedBubbleColorPicker'", RecyclerView.class);
    target7.mSentBubbleColorPicker = Utils.findRequiredViewAsType(source, R.id.sent_bubble_color_picker, "field 'mSentBubbleColorPicker'", RecyclerView.class);
  }
}
