/*
 * Binds the clear_data_button view into ManageStorageActivityBase.mClearDataButton after the base
 * binding has run. findRequiredViewAsType fails if that view is missing from the layout or is not
 * a Button.
 */
package com.prirara.chat.sms.presentation.manage_storage;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;

public class ManageStorageActivityBase_ViewBinding extends BaseActivityBase_ViewBinding {
  private ManageStorageActivityBase target;

  public ManageStorageActivityBase_ViewBinding(ManageStorageActivityBase target, View source) {
    super(target, source);

    this.target = target;

    target.mClearDataButton = Utils.findRequiredViewAsType(source, R.id.clear_data_button, "field 'mClearDataButton'", Button.class);
  }
}
