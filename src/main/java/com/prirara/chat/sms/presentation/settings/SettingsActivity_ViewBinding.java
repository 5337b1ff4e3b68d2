/*
 * Stores the settings RecyclerView from the inflated layout into SettingsActivity's field after
 * the base binding runs; findRequiredViewAsType throws if the id is missing or of another type.
 */
package com.prirara.chat.sms.presentation.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.core.BaseActivityBase_ViewBinding;

public class SettingsActivity_ViewBinding extends BaseActivityBase_ViewBinding {
    private SettingsActivity activity;

    public SettingsActivity_ViewBinding(SettingsActivity settingsActivity, View view) {
        super(settingsActivity, view);
        this.activity = settingsActivity;
        settingsActivity.mSettingsRecyclerView = (RecyclerView) butterknife.internal.Utils.findRequiredViewAsType(view, R.id.settings_recycler_view, "field 'mSettingsRecyclerView'", RecyclerView.class);
    }
}
