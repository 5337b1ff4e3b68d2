/*
 * Binds the enabled_button view into PermissionActivity.mEnabledButton after the base binding has
 * run. findRequiredViewAsType fails if that view is missing from the layout or is not a Button.
 */
package com.prirara.chat.sms.presentation.launch;

import android.view.View;
import android.widget.Button;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;

public class PermissionActivity_ViewBinding extends BaseActivityBase_ViewBinding {
  private PermissionActivity target;

  public PermissionActivity_ViewBinding(PermissionActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mEnabledButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.enabled_button, "field 'mEnabledButton'", Button.class);
  }
}
