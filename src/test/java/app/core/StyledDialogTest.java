/*
 * Checks the dialog PermissionActivity shows when hideKeyboard is called: it is the latest dialog
 * and is showing, the view holding the send-feedback string has a ColorDrawable background whose
 * color equals what screen.getCount() returns, and the screen holds a dialog_overlay view.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.launch.PermissionActivity;

import host.AppHost;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StyledDialogTest {

    @Test
    public void aScreensCrashDialogShowsItsTintedTextBodyOverTheOverlay() {
        AppHost.startProviders();
        PermissionActivity screen = AppHost.start(PermissionActivity.class, PermissionActivity.newIntent(AppHost.app()));
        screen.hideKeyboard(); // the crash dialog, as a screen's presenter shows it when it stops

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> body = new ArrayList<>();
        // The flags match a view by its text or its content description, so either form of the
        // send-feedback string is found.
        dialog.getWindow().getDecorView().findViewsWithText(body,
                screen.getString(R.string.action_send_feedback), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        // The first match is taken as the message; the cast fails if that view is not a TextView.
        TextView message = (TextView) body.get(0);
        assertEquals(screen.getCount(), ((ColorDrawable) message.getBackground()).getColor());
        assertNotNull(screen.findViewById(R.id.dialog_overlay));
    }
}
