/*
 * Looks up the contacts screen's widgets in an inflated view and stores each one in a field of
 * ContactsActivity. The superclass constructor runs first and binds the shared toolbar and content
 * view. After that, this constructor binds the list, the auto-complete input, the MMS switch row
 * and its subtitle, the floating action button, the empty-list label and the loader.
 */
package com.prirara.chat.sms.presentation.contacts;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;
import com.prirara.chat.sms.view.ContactCompleteView;

import butterknife.internal.Utils;

public class ContactsActivity_ViewBinding extends BaseActivityBase_ViewBinding {
   private ContactsActivity activity;

   public ContactsActivity_ViewBinding(ContactsActivity activity, View view) {
      // Must run before the lookups below so the toolbar and content fields of the base activity
      // are filled no matter which contacts views exist.
      super(activity, view);
      this.activity = activity;
      // ButterKnife's required lookups throw if the id is absent or the view is not of the given
      // class, so every view below must be in the activity layout.
      activity.mContactsRecyclerView = Utils.findRequiredViewAsType(view, R.id.contacts_recycler_view, "field 'mContactsRecyclerView'", RecyclerView.class);
      activity.mContactCompleteView = Utils.findRequiredViewAsType(view, R.id.contacts_auto_complete_text_view, "field 'mContactCompleteView'", ContactCompleteView.class);
      activity.mMmsSwitchLyt = Utils.findRequiredViewAsType(view, R.id.mms_switch_lyt, "field 'mMmsSwitchLyt'", RelativeLayout.class);
      activity.mMmsSwitch = Utils.findRequiredViewAsType(view, R.id.mms_switch, "field 'mMmsSwitch'", SwitchCompat.class);
      // The MMS subtitle is looked up under the date_label id, so it shares that id with whatever
      // else the layout labels that way.
      activity.mmsSubTitle = Utils.findRequiredViewAsType(view, R.id.date_label, "field 'mmsSubTitle'", TextView.class);
      activity.mFab = Utils.findRequiredViewAsType(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
      activity.mEmptyListTextView = Utils.findRequiredViewAsType(view, R.id.empty_list_text_view, "field 'mEmptyListTextView'", TextView.class);
      activity.mSpinningLoader = Utils.findRequiredViewAsType(view, R.id.spinning_loader, "field 'mSpinningLoader'", RelativeLayout.class);
   }

}
