/*
 * Receives location results and asks the user to confirm sharing them. It dismisses the progress
 * dialog, reports failure when both values are null, and otherwise shows one confirmation dialog
 * through the activity's shared dialog slot. Confirming passes the text to the presenter, stops
 * updates and sends a payload; cancelling only stops updates.
 */
package com.prirara.chat.sms.presentation.chat.composer;

import android.content.DialogInterface;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.LocationModel;

import app.core.StyledDialog;
import app.core.Utils;

import org.json.JSONObject;

class LocationShareListener implements LocationModel.LocationChangeListener {

    final ComposerActionHandler handler;

    /**
     * Set when a confirmation dialog opens and reset only on confirmation, so after a cancel later
     * onShare calls show no dialog.
     */
    public boolean dialogShown;

    LocationShareListener(ComposerActionHandler handler) {
        this.handler = handler;
    }

    private void onLocationShareConfirmed(String streetAddress, String locationSmsBody, DialogInterface dialog, int which) {
        if (handler.activity.dialog2 != null && handler.activity.dialog2.isShowing()) {
            handler.activity.dialog2.dismiss();
        }
        // Joins the two values with a newline: "A" and "B" give "A\nB". When the street address is
        // empty or null, the body alone is used.
        String text = streetAddress;
        if (text != null && !text.isEmpty()) {
            if (locationSmsBody != null && !locationSmsBody.isEmpty()) {
                text = text + "\n" + locationSmsBody;
            }
        } else {
            text = locationSmsBody;
        }
        handler.activity.basePresenter.canSendText(text);
        dialogShown = false;
        handler.activity.getLocationModel().removeUpdates();
        // Calls sendPayload with this label and an empty JSON object.
        handler.activity.sendPayload("Location shared", new JSONObject());
    }

    private void onLocationShareCancelled(DialogInterface dialog, int which) {
        if (handler.activity.dialog2 != null && handler.activity.dialog2.isShowing()) {
            handler.activity.dialog2.dismiss();
        }
        handler.activity.getLocationModel().removeUpdates();
    }

    @Override
    public void onShare(String streetAddress, String locationSmsBody) {
        // Clears the progress dialog so that onDestroy does not dismiss it again.
        if (handler.activity.progressDialog != null && handler.activity.progressDialog.isShowing()) {
            handler.activity.progressDialog.dismiss();
            handler.activity.progressDialog = null;
        }
        if (streetAddress == null && locationSmsBody == null) {
            Utils.showMessage(handler.activity, R.string.failed_to_find_location);
            return;
        }

        if (!dialogShown) {
            dialogShown = true;
            StyledDialog.Builder builder;
            if (handler.activity.isFloatingActivity()) {
                builder = new StyledDialog.Builder(handler.activity, R.style.SheetDialog);
            } else {
                builder = new StyledDialog.Builder(handler.activity);
            }
            builder.setPendingLevel(handler.activity.getCount())
                    .setTitle(R.string.share_location_title)
                    .setMessage(R.string.share_location_description)
                    .setPositiveButton(R.string.share_location_confirm, (di, which) -> onLocationShareConfirmed(streetAddress, locationSmsBody, di, which))
                    .setNegativeButton(R.string.cancel, (di, which) -> onLocationShareCancelled(di, which));
            // While the activity is finishing, the flag stays set and no dialog appears.
            if (handler.activity.isFinishing()) {
                return;
            }
            try {
                handler.activity.dialog2 = builder.show();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void removeCallback() {
        handler.activity.getLocationModel().removeUpdates();
    }

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }
}
