/*
 * Builds and shows a two-button confirmation dialog from an inflated layout, with text sizes
 * applied through StyledDialog. The confirm button runs its callback and then dismisses. The
 * cancel button dismisses and then runs onDismissed. A cancel by back press or outside touch
 * reaches onDismissed through the cancel listener.
 */
package app.ringtone;

import com.prirara.chat.sms.R;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textview.MaterialTextView;

import app.core.StyledDialog;

public abstract class DialogHelper {

    /**
     * The callback runs before dismissal, so it still sees the dialog as showing.
     */
    private static void onPositiveClick(Runnable onConfirmClick, AlertDialog dialog, View v) {
        if (onConfirmClick != null)
            onConfirmClick.run();
        dialog.dismiss();
    }

    /**
     * Dismissal comes first here. dismiss() does not fire the cancel listener, so onDismissed runs
     * once on this path.
     */
    private static void onNegativeClick(AlertDialog dialog, Runnable onDismissed, View v) {
        dialog.dismiss();
        if (onDismissed != null)
            onDismissed.run();
    }

    private static void onDismiss(Runnable onDismissed, DialogInterface dialog) {
        if (onDismissed != null)
            onDismissed.run();
    }

    public static void showDialog(LayoutInflater inflater, int titleRes, int messageRes, Runnable onConfirmClick, Runnable onDismissed, int themeColor) {
        Context context = inflater.getContext();
        AlertDialog.Builder builder = new StyledDialog.Builder(context).setPendingLevel(themeColor);
        View dialogView = inflater.inflate(R.layout.dialog_restore, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView tvMessage = (MaterialTextView) dialogView.findViewById(R.id.dialog_message);
        Button btnRestore = (Button) dialogView.findViewById(R.id.next);
        Button btnCancel = (Button) dialogView.findViewById(R.id.cancel_button);
        StyledDialog.applyTitleTextSize(context, tvTitle);
        StyledDialog.applyMessageTextSize(context, tvMessage);
        StyledDialog.applyButtonTextSize(context, btnRestore);
        StyledDialog.applyButtonTextSize(context, btnCancel);
        tvTitle.setText(titleRes);
        tvMessage.setText(messageRes);
        // The layout's own text for the positive button is always replaced with the continue
        // label.
        btnRestore.setText(R.string.action_continue);
        builder.setView(dialogView);
        // The listeners are set after create() because each lambda captures the created dialog.
        AlertDialog dialog = builder.create();
        btnRestore.setOnClickListener(v -> onPositiveClick(onConfirmClick, dialog, v));
        btnCancel.setOnClickListener(v -> onNegativeClick(dialog, onDismissed, v));
        // This covers back press and outside touch. The button paths call dismiss(), not cancel(),
        // so they skip this listener.
        dialog.setOnCancelListener(di -> onDismiss(onDismissed, di));
        // Any exception from show() is swallowed, leaving no dialog shown and no callback run.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }

    }

}
