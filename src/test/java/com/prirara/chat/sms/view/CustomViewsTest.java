/*
 * Checks three of the app's own views inside the screens that host them: the self-sizing message
 * of the default-app request, the plan radio group of the messenger's purchase dialog, and the
 * recipient field of the contacts screen. Each test starts its activity through AppHost, lets the
 * main looper settle, then finds the view by type with find and drives it directly. setUp prepares
 * the same starting state before every test, and the two later tests also make the app the default
 * SMS app and grant permissions before starting. Native graphics mode lets layOutAndDraw render
 * into a real bitmap.
 */
package com.prirara.chat.sms.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.presentation.contacts.ContactsActivity;
import com.prirara.chat.sms.presentation.launch.MessagingDefaultRequestActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The app's own views, in the screens that use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    /**
     * Runs before every test: startProviders clears the startup and WorkManager singletons of the
     * previous test and starts the startup provider, then a seeded SMS store is registered and the
     * intro is marked as done.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
    }

    /**
     * Depth-first, parents before children, returning the first view that is an instance of type,
     * or null when none is. The cast is sound because isInstance was checked first.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the view out at the given width and draws it; it has to take room. */
    static void layOutAndDraw(View view, int width) {
        // An exact width with an unspecified height lets the view take its natural height, so at
        // 720 the measured width is 720 and the height is whatever the content needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Also needed before the draw, because Bitmap.createBitmap throws on a zero width or
        // height.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void defaultAppRequestMessageIsNoWiderThanItsLongestLine() throws Exception {
        Activity request = AppHost.start(MessagingDefaultRequestActivity.class,
                new Intent(AppHost.app(), MessagingDefaultRequestActivity.class));
        AppHost.idle(500);
        AutoAdjustTextView message = find(request.getWindow().getDecorView(), AutoAdjustTextView.class);
        assertNotNull(message);
        // The text has to be long enough to wrap within 400 pixels, which the assertion on the
        // line count depends on.
        message.setText("Make this app your default SMS app to send and receive messages here");
        // AT_MOST allows any width up to 400, so the view may shrink to its content instead of
        // taking all 400.
        message.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Layout layout = message.getLayout();
        assertTrue(layout.getLineCount() > 1);
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        // Expected width is the widest line rounded up plus both compound paddings; for example a
        // widest line of 351.2 with paddings of 8 and 8 gives 352 + 16 = 368.
        assertEquals((int) Math.ceil(widest) + message.getCompoundPaddingLeft() + message.getCompoundPaddingRight(),
                message.getMeasuredWidth());
    }

    @Test
    public void subscriptionPlansInTheMessengerStayMutuallyExclusive() throws Exception {
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        MessengerActivity messenger = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(500);
        messenger.showDefaultPurchaseDialog();
        // The purchase dialog is not returned by showDefaultPurchaseDialog, so it is taken as the
        // most recent dialog Robolectric saw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroupPlus plans = find(dialog.getWindow().getDecorView(), RadioGroupPlus.class);
        RadioButton monthly = plans.findViewById(R.id.monthly_option);
        RadioButton annual = plans.findViewById(R.id.annual_option);
        monthly.performClick();
        assertTrue(monthly.isChecked());
        // Clicking the second option must check it and uncheck the first, which is the exclusivity
        // under test.
        annual.performClick();
        assertTrue(annual.isChecked());
        assertFalse(monthly.isChecked());
        layOutAndDraw(plans, 720);
    }

    @Test
    public void pickedRecipientBecomesAChipShowingItsNumber() throws Exception {
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ContactsActivity contacts = AppHost.start(ContactsActivity.class,
                ContactsActivity.createIntent(AppHost.app()).putExtra("block_contacts", true));
        AppHost.idle(500);
        ContactCompleteView to = find(contacts.getWindow().getDecorView(), ContactCompleteView.class);
        ContactModel picked = new ContactModel();
        picked.setPhoneNumber("+15550100007");
        // The contact is added through the activity rather than the view, and the short idle lets
        // the view pick up the change.
        contacts.addSelectedContact(picked);
        AppHost.idle(200);
        assertEquals(1, to.getObjects().size());
        layOutAndDraw(to, 720);
        // The chip is the first TextView under the view kept for the picked contact, and it must
        // show the raw number.
        TextView chip = find(to.getViewForObject(picked), TextView.class);
        assertEquals("+15550100007", chip.getText().toString());
    }
}
