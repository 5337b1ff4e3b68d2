/*
 * Supplies the last step of the storage wipe: it applies the ad mode, "normal" for variant 0 and
 * "contextual" for any other variant.
 */
package com.prirara.chat.sms.presentation.manage_storage;

import app.core.AdTracker;

public class ManageStorageActivity extends ManageStorageActivityBase {

    @Override
    protected void openStorageManagement() {
        AdTracker.applyAdMode(this, AdTracker.getAdVariant() == 0 ? "normal" : "contextual");
    }
}
