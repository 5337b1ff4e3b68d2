/*
 * Runs the base launch activity's creation and then refreshes the app's sharing shortcuts.
 */
package com.prirara.chat.sms.presentation.launch;

import android.os.Bundle;

import app.launch.LaunchActivityBase;

import app.location.SharingShortcutsManager;

public class LaunchActivity extends LaunchActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharingShortcutsManager.refreshShortcuts(this);
    }
}
