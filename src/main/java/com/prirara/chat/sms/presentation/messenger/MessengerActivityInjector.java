/*
 * Assigns a BillingLifecycle to a MessengerActivity's billingManager field, overwriting any
 * earlier value.
 */
package com.prirara.chat.sms.presentation.messenger;

import app.billing.BillingLifecycle;

public abstract class MessengerActivityInjector {
    public static void setActivityHandler(MessengerActivity messengerActivity, BillingLifecycle billingLifecycle) {
        messengerActivity.billingManager = billingLifecycle;
    }
}
