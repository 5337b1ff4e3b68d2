/*
 * Receives the composer's button callbacks from MessageInput and carries each one out on
 * BaseComposerActivity, using that activity's package-private presenter, input view, flags and
 * progress dialog. Picker and camera callbacks set attachmentInProgress and start a
 * permission-gated flow in the activity. Media and gif callbacks attach content unless
 * multi-select is active. The location callback starts a lookup with a LocationShareListener,
 * going first through LocationPermissionObserver when permission is missing.
 */
package com.prirara.chat.sms.presentation.chat.composer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.stfalcon.chatkit.messages.MessageInput;

import app.core.Utils;

class ComposerActionHandler implements MessageInput.AttachmentsListener {

    final BaseComposerActivity activity;

    ComposerActionHandler(BaseComposerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a() {
        if (!activity.basePresenter.isEmojiEnabled()) {
            try {
                if (activity.isFinishing()) {
                    return false;
                }
                Toast t = Toast.makeText(activity, R.string.emoji_disabled, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.TOP | Gravity.CENTER, 0, (int) Utils.dpToPx(activity, 64.0F));
                t.show();
            } catch (Exception e) {

            }
            return false;
        }
        boolean hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        activity.onRecordingStarted();

        return hasPermission;
    }

    @Override
    public void b() {
        activity.attachmentInProgress = true;
        activity.openContactPicker();
    }

    @Override
    public void c() {
        activity.onSendFinished();
    }

    @Override
    public void d(String oPath, final String mimeType) {
        // Refused while multi-select is active. The MIME type is resolved on a computation thread,
        // then the path is attached with the resolved type plus the type passed in; lookup errors
        // are ignored.
        if (!activity.basePresenter.isSelectionActive()) {
            final String path = oPath;
            Utils.getMimeTypeAsync(activity, path)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(mimeType1 -> addMediaAndRefresh(path, mimeType, (String) mimeType1), error -> { });
        } else {
            Utils.showMessage(activity, R.string.cannot_perform_this_operation_in_multiselect_mode);
        }
    }

    private void addMediaAndRefresh(String oPath, String mimeType, String mimeType1) {
        // A null resolved type adds nothing.
        if (mimeType1 != null) {
            activity.mInput.G(oPath, mimeType1, mimeType);
            activity.onSendFinished();
        }
    }

    @Override
    public void e() {
        activity.attachmentInProgress = true;
        activity.requestCameraPermissions();
    }

    @Override
    public void f() {
        activity.attachmentInProgress = true;
        activity.requestStoragePermission(0);
    }

    @Override
    public void g() {
        final LocationShareListener locationListener = new LocationShareListener(this);
        LocationModel.LocationStatus locationStatus = LocationModel.getLocationStatus(activity);
        if (locationStatus == LocationModel.LocationStatus.PERMISSION_DENIED) {
            final LocationPermissionObserver locationListenerCallback = new LocationPermissionObserver(this, locationListener);
            activity.getPermissionHelper().request(activity.getContext(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(locationListenerCallback);
        } else {
            if (locationStatus == LocationModel.LocationStatus.GPS_OFF) {
                if (activity.isFloatingActivity()) {
                    // In floating windows the dialog is built non-cancelable in the sheet style,
                    // then made cancelable once shown.
                    activity.progressDialog = new ProgressDialog(activity, R.style.SheetDialog);
                    activity.progressDialog.setTitle("");
                    activity.progressDialog.setMessage(activity.getString(R.string.finding_location));
                    activity.progressDialog.setIndeterminate(false);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.setOnCancelListener(null);
                    if (activity.isFinishing()) {
                        return;
                    }

                    try {
                        activity.progressDialog.show();
                    } catch (Exception e1) {

                    }
                } else {
                    // If the standard progress dialog cannot be shown, the GPS request is not
                    // made.
                    try {
                        activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.finding_location));
                    } catch (Exception e1) {
                        return;
                    }
                }
                activity.progressDialog.setCancelable(true);
                activity.getLocationModel().requestGpsWithListener(activity, locationListener);
            } else {
                if (activity.isFloatingActivity()) {
                    activity.progressDialog = new ProgressDialog(activity, R.style.SheetDialog);
                    activity.progressDialog.setTitle("");
                    activity.progressDialog.setMessage(activity.getString(R.string.finding_location));
                    activity.progressDialog.setIndeterminate(false);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.setOnCancelListener(null);
                    if (activity.isFinishing()) {
                        return;
                    }

                    try {
                        activity.progressDialog.show();
                    } catch (Exception e) {

                    }
                } else {
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.finding_location));
                }
                activity.progressDialog.setCancelable(true);
                activity.getLocationModel().getLocation(locationListener);

            }
        }
    }

    @Override
    public void h() {
        // Focus is restored only when the subclass allows it; onInputReset runs in every case.
        if (activity.isEditTextFocusable()) {
            activity.mInput.getInputEditText().setFocusable(true);
            activity.mInput.getInputEditText().setFocusableInTouchMode(true);
            activity.mInput.getInputEditText().requestFocus();
        }
        activity.onInputReset();
    }

    @Override
    public void i() {
        activity.onComposerOpened();
    }

    @Override
    public void j() {
        activity.attachmentInProgress = true;
        activity.startCameraPermissionRequest();
    }

    @Override
    public void k(String url) {
        if (!activity.basePresenter.isSelectionActive()) {
            // Gifs are attached by URL with the type "gif".
            activity.mInput.G(url, "gif", null);
            activity.onSendFinished();
        } else {
            Utils.showMessage(activity, R.string.cannot_perform_this_operation_in_multiselect_mode);
        }
    }
}
