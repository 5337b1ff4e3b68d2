/*
 * Looks up the six views RingtoneActivity uses in the inflated layout and stores them in its
 * package-visible fields, after the base class binding has run. findRequiredViewAsType throws when
 * an id is missing or has the wrong type, so a layout without one of these ids fails at bind time
 * rather than later through a null field.
 */
package com.prirara.chat.sms.presentation.ringtone;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;

public class RingtoneActivity_ViewBinding extends BaseActivityBase_ViewBinding {
    private RingtoneActivity activity;

    /**
     * Needs the content view to be set, which is why RingtoneActivity calls ButterKnife.bind right
     * after setContentView.
     */
    public RingtoneActivity_ViewBinding(RingtoneActivity ringtoneActivity, View view) {
        super(ringtoneActivity, view);
        this.activity = ringtoneActivity;
        ringtoneActivity.mListView = (ListView) butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ringtone_list_view, "field 'mListView'", ListView.class);
        ringtoneActivity.mToolbar = (Toolbar) butterknife.internal.Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        ringtoneActivity.cancelButton = (Button) butterknife.internal.Utils.findRequiredViewAsType(view, R.id.conversation_actiivty_ringtones_cancel_button, "field 'cancelButton'", Button.class);
        ringtoneActivity.mApplyAllSwitch = (LabeledSwitch) butterknife.internal.Utils.findRequiredViewAsType(view, R.id.switch_apply_all, "field 'mApplyAllSwitch'", LabeledSwitch.class);
        ringtoneActivity.mApplyAllLyt = (LinearLayout) butterknife.internal.Utils.findRequiredViewAsType(view, R.id.switch_apply_all_lyt, "field 'mApplyAllLyt'", LinearLayout.class);
        ringtoneActivity.mApplyButton = (Button) butterknife.internal.Utils.findRequiredViewAsType(view, R.id.conversation_actiivty_ringtones_apply_button, "field 'mApplyButton'", Button.class);
    }
}
