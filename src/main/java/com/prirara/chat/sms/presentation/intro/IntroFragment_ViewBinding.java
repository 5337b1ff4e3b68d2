/*
 * Binds IntroFragment's three view fields to their views by id, and clears them again on unbind.
 */
package com.prirara.chat.sms.presentation.intro;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class IntroFragment_ViewBinding implements Unbinder {
  private IntroFragment target;

  /**
   * findRequiredViewAsType throws if a view is missing or of the wrong type, and puts the field
   * description in the message.
   */
  public IntroFragment_ViewBinding(IntroFragment target, View source) {
    this.target = target;

    target.mTitleText = (TextView) butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    target.mDescText = (TextView) butterknife.internal.Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'mDescText'", TextView.class);
    target.mImageView = (ImageView) butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    IntroFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mDescText = null;
    target.mImageView = null;
  }
}
