/*
 * Tests the billing object taken from the app's component graph. With no store purchases it
 * reports NOT_PURCHASED, calls the not-purchased callback and leaves ads on; a purchase of an
 * unrelated product changes none of that. setPurchasesForTesting decides what the store returns,
 * and the After method resets it to null so no test sees another's purchases.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.di.AppComponent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;

import host.AppHost;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingLifecycleTest {

    @After
    public void clearStore() {
        BillingClient.setPurchasesForTesting(null);
    }

    @Test
    public void connectsToTheStoreAndReportsUnpaidSoAdsStayOn() throws Exception {
        AppComponent component = AndroidApplicationBase.getInstance().getAppComponent();
        BillingLifecycle billing = component.contactsSource();
        // A one-element array lets the lambda set a flag that the test reads later.
        boolean[] notPurchased = {false};
        billing.setNotPurchasedCallback(() -> notPurchased[0] = true);
        // The idle lets the client connect and query purchases before the stored status is
        // checked.
        AppHost.idle(2000);

        assertEquals(InAppSubModel.PurchaseStatus.NOT_PURCHASED, component.database().getValue().getPurchasedStatus());
        assertTrue(notPurchased[0]);
        assertFalse(component.adManager().isAdFreeUser());
        Activity activity = Robolectric.setupActivity(Activity.class);
        // launchBillingFlow returns -1 here, and no purchase flow may be left marked active
        // afterwards.
        assertEquals(-1, billing.launchBillingFlow(activity, "annual", null));
        assertFalse(BillingLifecycle.isPurchaseFlowActive());
    }

    @Test
    public void aPurchaseOfAnotherProductUnlocksNothing() throws Exception {
        // The purchase JSON names only the product "stickers", so the stored status stays
        // NOT_PURCHASED and no purchase is saved.
        BillingClient.setPurchasesForTesting(Collections.singletonList(
                new Purchase("{\"productIds\":[\"stickers\"],\"purchaseToken\":\"t1\"}", "")));
        AppComponent component = AndroidApplicationBase.getInstance().getAppComponent();
        // Called only so the billing object is built and connects; its return value is not needed.
        component.contactsSource();
        AppHost.idle(2000);

        assertEquals(InAppSubModel.PurchaseStatus.NOT_PURCHASED, component.database().getValue().getPurchasedStatus());
        assertEquals(null, component.database().getValue().getPurchase());
        assertFalse(component.adManager().isAdFreeUser());
    }
}
