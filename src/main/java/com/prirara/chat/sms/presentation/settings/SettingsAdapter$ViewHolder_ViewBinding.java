/*
 * Looks up seven child views of one settings row by id inside a source view and stores them in the
 * matching fields of SettingsAdapter.ViewHolder. unbind() clears those fields again.
 * ButterKnife.bind in the holder's constructor creates this class, following ButterKnife's naming
 * convention of the target class name plus _ViewBinding. The holder is kept in target until
 * unbind() runs, and unbind() may run only once.
 */
package com.prirara.chat.sms.presentation.settings;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.github.angads25.toggle.widget.LabeledSwitch;

import binding.ViewFinder;

public class SettingsAdapter$ViewHolder_ViewBinding
  implements Unbinder
{
  private SettingsAdapter.ViewHolder target;
  
  /**
   * Every field is assigned in place on the holder, so all seven are set as soon as this
   * constructor returns.
   */
  public SettingsAdapter$ViewHolder_ViewBinding(SettingsAdapter.ViewHolder target, View source)
  {
    this.target = target;
    target.mTitleText = ((TextView)ViewFinder.findViewAsType(source, R.id.title_text_view, "field 'mTitleText'", TextView.class));
    target.mSubtitleCard = ((CardView)ViewFinder.findViewAsType(source, R.id.subtitle_card, "field 'mSubtitleCard'", CardView.class));
    target.mSubtitleText = ((TextView)ViewFinder.findViewAsType(source, R.id.subtitle_text, "field 'mSubtitleText'", TextView.class));
    target.mSwitch = ((LabeledSwitch)ViewFinder.findViewAsType(source, R.id.switch_view, "field 'mSwitch'", LabeledSwitch.class));
    target.mContent = ((RelativeLayout)ViewFinder.findViewAsType(source, R.id.content, "field 'mContent'", RelativeLayout.class));
    target.mProgressBar = ((ProgressBar)ViewFinder.findViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class));
    target.mViewContainer = ((RelativeLayout)ViewFinder.findViewAsType(source, R.id.view_container, "field 'mViewContainer'", RelativeLayout.class));
  }
  
  @Override
  public void unbind()
  {
    SettingsAdapter.ViewHolder target = this.target;
    // The reference is cleared before the fields are nulled. A second call therefore reaches this
    // check and throws instead of quietly clearing a holder that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.mTitleText = null;
    target.mSubtitleCard = null;
    target.mSubtitleText = null;
    target.mSwitch = null;
    target.mContent = null;
    target.mProgressBar = null;
    target.mViewContainer = null;
  }
}
