package app.api;

import android.net.Uri;

/**
 * Paths of the subscription service, relative to the base URL of the app's Retrofit client. Each
 * names the product (sku) and the purchase token it concerns.
 */
public abstract class ApiUrls {

    public static String buildStatusUrl(String sku, String purchaseToken) {
        return subscriptionPath(sku, purchaseToken) + "/status";
    }

    public static String buildVerifyUrl(String sku, String purchaseToken) {
        return subscriptionPath(sku, purchaseToken) + "/verify";
    }

    private static String subscriptionPath(String sku, String purchaseToken) {
        return "subscriptions/" + Uri.encode(sku) + "/tokens/" + Uri.encode(purchaseToken);
    }
}
