/*
 * Handles the result of the location permission request made by ComposerActionHandler, delivered
 * through onNext. On a grant it shows the "finding location" progress dialog and starts a location
 * lookup that reports to the given listener; on a denial it shows a message. Subscription,
 * completion and errors are ignored.
 */
package com.prirara.chat.sms.presentation.chat.composer;

import android.app.ProgressDialog;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.LocationModel;

import app.core.Utils;

class LocationPermissionObserver implements io.reactivex.Observer<Boolean> {

    final ComposerActionHandler handler;

    final LocationModel.LocationChangeListener listener;

    LocationPermissionObserver(ComposerActionHandler handler, LocationModel.LocationChangeListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {

    }

    @Override
    public void onNext(Boolean granted) {
        onResult(granted);

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {

    }

    public void onResult(Boolean granted) {
        // Floating windows get the sheet-style dialog, shown inside a try so a failure still
        // starts the lookup. Otherwise nothing happens while the activity is finishing.
        if (granted) {
            if (handler.activity.isFloatingActivity()) {
                handler.activity.progressDialog = new ProgressDialog(handler.activity, R.style.SheetDialog);
                handler.activity.progressDialog.setTitle("");
                handler.activity.progressDialog.setMessage(handler.activity.getString(R.string.finding_location));
                handler.activity.progressDialog.setIndeterminate(false);
                handler.activity.progressDialog.setCancelable(false);
                handler.activity.progressDialog.setOnCancelListener(null);
                if (handler.activity.isFinishing()) {
                    return;
                }
                try {
                    handler.activity.progressDialog.show();
                } catch (Exception e1) {

                }
            } else {
                if (handler.activity.isFinishing()) {
                    return;
                }
                handler.activity.progressDialog = ProgressDialog.show(handler.activity, "", handler.activity.getString(R.string.finding_location));
            }
            // The dialog is made cancelable only after it has been shown.
            handler.activity.progressDialog.setCancelable(true);
            handler.activity.getLocationModel().getLocation(listener);
        } else {
            Utils.showMessage(handler.activity, R.string.location_permission_denied);
        }
    }
}
