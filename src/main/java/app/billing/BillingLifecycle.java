package app.billing;

import app.messaging.SharedPreferenceManagerBase;
import app.messaging.SmsSettings;

import Ch.w_2;

import T0.d_2;
import T0.e_2;
import T0.f_2;
import T0.g_2;
import T0.h_2;

import app.api.ApiUrls;
import app.api.BillingApi;

import app.util.CurrencyFormatter;
import app.util.Disposables;

import app.core.MessagingHelper;
import app.core.Utils;

import app.utils.ColorUtils;
import app.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.i_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.u_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BillingLifecycle
        implements f_2, d_2, h_2 {
    private static boolean purchaseFlowActive = false;
    public static double monthlyPrice = 0.99;
    public static double annualPrice = 10.99;
    public static double annualSavings = 0.89;
    public static String currencyCode = "";
    public s_2 skuDetailsLiveData;
    public s_2 purchasesLiveData;
    private Fh.c_2 acknowledgeDisposable;
    private Fh.c_2 expiryDisposable;
    private Context context;
    private a_2 billingClient;
    private final MessagingHelper subscriptionLiveData;
    private final Retrofit retrofit;
    private Fh.c_2 serverVerifyDisposable;
    private PurchaseCallback purchaseCallback;
    private NotPurchasedCallback notPurchasedCallback;
    private Fh.c_2 statusDisposable;
    private boolean newPurchase;
    private boolean purchaseFlowPending; // set once a purchase flow was actually launched

    public static String getMonthlyPriceText() {
        return CurrencyFormatter.formatCurrency(currencyCode, monthlyPrice);
    }

    public static String getAnnualSavingsPrice() {
        return CurrencyFormatter.formatCurrency(currencyCode, annualSavings);
    }

    public static String getAnnualPriceText() {
        return CurrencyFormatter.formatCurrency(currencyCode, annualPrice);
    }

    public BillingLifecycle(Context context, MessagingHelper subscriptionLiveData, Retrofit retrofit) {
        this.serverVerifyDisposable = Fh.d_2.b();
        this.statusDisposable = Fh.d_2.b();
        this.newPurchase = true;
        this.purchasesLiveData = new s_2();
        this.skuDetailsLiveData = new s_2();
        this.acknowledgeDisposable = Fh.d_2.b();
        this.expiryDisposable = Fh.d_2.b();
        this.context = context;
        this.subscriptionLiveData = subscriptionLiveData;
        this.retrofit = retrofit;
        this.create();
    }

    private InAppSubModel.PurchaseStatus fetchStatusFromServer(String purchaseToken, boolean allowAutoResetOnStatus) {
        if (Utils.isNullOrBlank(purchaseToken)) {
            return SharedPreferenceManagerBase.getInstance(this.context).hasPurchased() ?
                    InAppSubModel.PurchaseStatus.PURCHASED : InAppSubModel.PurchaseStatus.NOT_PURCHASED;
        }

        try {
            String url = ApiUrls.buildStatusUrl("any", purchaseToken);
            BillingApi service = this.retrofit.create(BillingApi.class);
            Response response = (Response) service.getStatus(url).c();
            return this.statusFromResponse(response.code(), (InAppSubModel) response.body(),
                    response.message(), allowAutoResetOnStatus);
        } catch (Throwable error) {
            if (error instanceof HttpException) {
                HttpException httpError = (HttpException) error;
                return this.statusFromError(httpError.code(), httpError.message());
            } else {
                return this.statusFromError(-1, error.getLocalizedMessage());
            }
        }
    }

    private void cachePurchase(Purchase purchase, String sku) {
        SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.context);
        preferences.savePurchase(purchase.c(), sku);
        preferences.setLastSubOrderId(purchase.a());
    }

    private void clearLocalCache() {
        SharedPreferenceManagerBase.getInstance(this.context).removePurchase();
    }

    private void onExpiryReached() {
        Logger.logDebug("BillingLifecycle", "expiry: entered");
        try {
            this.queryPurchases();
        } catch (Exception error) {
            Utils.logError("BillingLifecycle", error);
        }
    }

    private void handleServerResponse(String purchaseToken, Response response, Throwable error) {
        if (error == null) {
            try {
                if (response.body() != null) {
                    InAppSubModel info = (InAppSubModel) response.body();
                    ((InAppSubModel) this.subscriptionLiveData.e()).updateInfo(info);
                    scheduleExpiryCheck();
                }
            } catch (Exception exception) {
                Utils.logError("BillingLifecycle", exception);
            }

            this.acknowledgePurchase(purchaseToken);
            ((InAppSubModel) this.subscriptionLiveData.e()).setPurchasedStatus(InAppSubModel.PurchaseStatus.PURCHASED);

            if (purchaseFlowPending) {
                // report the completed purchase flow
                if (purchaseCallback != null) {
                    purchaseCallback.onPurchaseCompleted(newPurchase);
                    purchaseFlowPending = false;
                    BillingLifecycle.setPurchaseFlowActive(false);
                }
            }

            SmsSettings.getInstance().setMmsTemplate("Server is working");
        } else {
            refreshPurchaseStatus();
        }
    }

    private void applyStatus(InAppSubModel.PurchaseStatus status, Throwable error) {
         {
            if (status != null && this.subscriptionLiveData.e() != null) {
                ((InAppSubModel) this.subscriptionLiveData.e()).setPurchasedStatus(status);
                if (status == InAppSubModel.PurchaseStatus.PURCHASED && this.purchaseFlowPending) {
                    // report the completed purchase flow
                    if (purchaseCallback != null) {
                        purchaseCallback.onPurchaseCompleted(newPurchase);
                        purchaseFlowPending = false;
                        BillingLifecycle.setPurchaseFlowActive(false);
                    }
                }
            }

            this.scheduleExpiryCheck();
        }
    }

    private InAppSubModel.PurchaseStatus loadCachedStatus() {
        SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.context);
        String purchaseToken = preferences.getPurchaseToken();
        String sku = preferences.getPurchasedSku();
        if (this.subscriptionLiveData.e() != null) {
            ((InAppSubModel) this.subscriptionLiveData.e()).setCachedSku(sku);
        }
        if (!Utils.isNullOrBlank(purchaseToken) && !Utils.isNullOrBlank(sku)) {
            try {
                return (InAppSubModel.PurchaseStatus) this.fetchStatusAsync(purchaseToken, true).c();
            } catch (Exception exception) {
                Utils.logError("BillingLifecycle", exception);
            }
        }
        return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
    }

    private void handleStatusResult(InAppSubModel.PurchaseStatus status, Throwable error) {
        if (status == InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD && this.subscriptionLiveData.e() != null) {
            ((InAppSubModel) this.subscriptionLiveData.e()).setPurchasedStatus(InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD);
        } else if (status == InAppSubModel.PurchaseStatus.NOT_PURCHASED && this.notPurchasedCallback != null) {
            this.notPurchasedCallback.onNotPurchased();
        }
    }

    private void acknowledgePurchases(List list) {
        boolean hasPurchased = false;
        int acknowledged = 0;
        int unacknowledged = 0;
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            String sku = purchase.e().contains("annual") ? "" : (purchase.e().contains("monthly") ? "" : null);
            if (sku != null) {
                hasPurchased = true;
                InAppSubModel subscriptionInfo = (InAppSubModel) this.subscriptionLiveData.e();
                if (subscriptionInfo != null) {
                    subscriptionInfo.setPurchase(purchase);
                }

                com.google.gson.j_2 purchaseJson = new com.google.gson.j_2();
                purchaseJson.C("purchaseToken", purchase.c());
                purchaseJson.C("", sku);
                Disposables.disposeQuietly(this.acknowledgeDisposable);
                String finalSku = sku;
                this.acknowledgeDisposable = Utils.runOnMainOrSelf(() -> {
                    this.cachePurchase(purchase, finalSku);
                });
                SmsSettings.getInstance().setSmsCenter(sku);
                SmsSettings.getInstance().setMmsApn(purchase.a());
                SmsSettings.getInstance().setMmsProxy(purchase.c());
                SmsSettings.getInstance().setMmsMessageId(purchase.f() ? "Acknowledged" : "Not acknowledged");
            }

            if (purchase.f()) {
                ++acknowledged;
                this.refreshPurchaseStatus();
            } else if (sku != null) {
                ++unacknowledged;
                this.verifyWithServer(sku, purchase.c());
            }

            Logger.logInfo("BillingLifecycle", "purchaseToken: " + purchase.c() + "\n\n");
        }

        if (!hasPurchased) {
            InAppSubModel subInfo = (InAppSubModel) this.subscriptionLiveData.e();
            if (subInfo != null) {
                subInfo.setPurchase(null);
                subInfo.setPurchasedStatus(InAppSubModel.PurchaseStatus.NOT_PURCHASED);
            }

            this.refreshCachedStatus();
            Disposables.disposeQuietly(this.acknowledgeDisposable);
            this.acknowledgeDisposable = Utils.runOnMainOrSelf(() -> {
                this.clearLocalCache();
            });
        }

        Log.d("BillingLifecycle", "logAcknowledgementStatus: acknowledged=" + acknowledged + " unacknowledged=" + unacknowledged);
    }

    private void processPurchases(List list) {
        if (list != null) {
            Log.d("BillingLifecycle", "processPurchases: " + list.size() + " purchase(s)");
        } else {
            Log.d("BillingLifecycle", "processPurchases: with no purchases");
        }

        if (this.hasPurchasesChanged(list)) {
            Log.d("BillingLifecycle", "processPurchases: Purchase list has not changed");
        } else {
            this.purchasesLiveData.i(list);
            if (list != null) {
                SmsSettings.getInstance().setSubscriptionId(list.size());
                this.acknowledgePurchases(list);
            } else {
                SmsSettings.getInstance().setSubscriptionId(0);
                if (this.subscriptionLiveData.e() != null) {
                    ((InAppSubModel) this.subscriptionLiveData.e()).setPurchase(null);
                    ((InAppSubModel) this.subscriptionLiveData.e()).setPurchasedStatus(InAppSubModel.PurchaseStatus.NOT_PURCHASED);
                }

                this.refreshCachedStatus();
            }

        }
    }

    public static void setPurchaseFlowActive(boolean active) {
        BillingLifecycle.purchaseFlowActive = active;
    }

    private boolean hasPurchasesChanged(List<Purchase> list) {
        return false;
    }

    private void verifyWithServer(String sku, String purchaseToken) {
        String verifyUrl = ApiUrls.buildVerifyUrl(sku, purchaseToken);
        BillingApi apiService = this.retrofit.create(BillingApi.class);
        Disposables.disposeQuietly(this.serverVerifyDisposable);
        this.serverVerifyDisposable = apiService.verifyPurchase(verifyUrl)
                .s(ui.a_2.c()).m(Eh.a_2.a()).o((result, error) -> {
                    this.handleServerResponse(purchaseToken, (Response) result, (Throwable) error);
                });
    }

    private void refreshPurchaseStatus() {
        String purchaseToken = this.subscriptionLiveData.e() != null && ((InAppSubModel) this.subscriptionLiveData.e()).getPurchase() != null
                ? ((InAppSubModel) this.subscriptionLiveData.e()).getPurchase().c() : null;
        Disposables.disposeQuietly(this.statusDisposable);
        this.statusDisposable = this.fetchStatusAsync(purchaseToken, false)
                .s(ui.a_2.c()).m(Eh.a_2.a())
                .o((result, error) -> {
                    this.applyStatus((InAppSubModel.PurchaseStatus) result, (Throwable) error);
                });
    }

    private void refreshCachedStatus() {
        Disposables.disposeQuietly(this.statusDisposable);
        this.statusDisposable = w_2.j(this::loadCachedStatus)
                .s(ui.a_2.c()).m(Eh.a_2.a())
                .o((result, error) -> {
                    this.handleStatusResult((InAppSubModel.PurchaseStatus) result, (Throwable) error);
                });
    }

    public int launchBillingFlow(Activity activity, String sku, Purchase oldPurchase) {
        if (skuDetailsLiveData.e() == null) {
            Utils.showErrorMessage(activity, 2131888692);
            return -1;
        }
        SkuDetails skuDetails = (SkuDetails) ((Map) skuDetailsLiveData.e()).get(sku);
        if (skuDetails == null) {
            Utils.showErrorMessage(activity, 2131888692);
            return -1;
        }
        com.android.billingclient.api.c_2.a_2 flowParamsBuilder = com.android.billingclient.api.c_2.a().b(skuDetails);
        this.newPurchase = oldPurchase == null || TextUtils.isEmpty(oldPurchase.c());
        if (!this.newPurchase) {
            // this replaces an existing subscription
            com.android.billingclient.api.c_2.b_2.a_2 updateBuilder = com.android.billingclient.api.c_2.b_2.a();
            updateBuilder.b(oldPurchase.c());
            if ("annual".equals(sku)) {
                updateBuilder.d(2);
            } else {
                updateBuilder.d(3);
            }
            flowParamsBuilder.c(updateBuilder.a());
        }
        com.android.billingclient.api.d_2 billingResult = billingClient.d(activity, flowParamsBuilder.a());
        int result = billingResult.b();
        if (result == 0) {
            // purchaseCallback is invoked once the purchase is confirmed
            purchaseFlowPending = true;
            BillingLifecycle.setPurchaseFlowActive(true);
        }
        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + result + " " + billingResult.a());
        return result;
    }

    static void dispatchPurchases(BillingLifecycle billingLifecycle, List purchasesList) {
        billingLifecycle.processPurchases(purchasesList);
    }

    public void queryPurchases() {
        if (!billingClient.c()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
        }
        Log.d("BillingLifecycle", "queryPurchases: SUBS");
        g_2 params = g_2.a().b("subs").a();
        billingClient.f(params, new e_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult, List purchasesList) {
                if (billingResult.b() != 0) {
                    return;
                }
                BillingLifecycle.dispatchPurchases(BillingLifecycle.this, purchasesList);
            }
        });
    }

    public void querySkuDetails() {
        Log.d("BillingLifecycle", "querySkuDetails");
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("monthly");
        arrayList.add("annual");
        com.android.billingclient.api.e_2 params = com.android.billingclient.api.e_2.c().c("subs").b(arrayList).a();
        Log.i("BillingLifecycle", "querySkuDetailsAsync");
        billingClient.g(params, this);
    }

    public void setPurchaseCallback(PurchaseCallback listener) {
        this.purchaseCallback = listener;
    }

    public void setNotPurchasedCallback(NotPurchasedCallback listener) {
        this.notPurchasedCallback = listener;
    }

    public static boolean isPurchaseFlowActive() {
        return purchaseFlowActive;
    }

    public void scheduleExpiryCheck() {
        try {
            if (subscriptionLiveData != null && subscriptionLiveData.e() != null) {
                long expiryTime = ((InAppSubModel) subscriptionLiveData.e()).getExpiryTimeInMillis();
                Logger.logDebug("BillingLifecycle", "expiry: " + expiryTime);
                if (expiryTime > System.currentTimeMillis()) {
                    Disposables.disposeQuietly(expiryDisposable);
                    expiryDisposable = Ch.b_2.e().f(expiryTime + 5000 - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                            .r(ui.a_2.a()).m(ui.a_2.a()).o(() -> {
                                onExpiryReached();
                            });
                }
            }
        } catch (Exception exception) {
            Utils.logError("BillingLifecycle", exception);
        }
    }

    /**
     * Invoked by the Billing Library when the BillingClient setup is complete
     */
    @Override
    public void a(com.android.billingclient.api.d_2 billingResult) {
        int responseCode = billingResult.b();
        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + billingResult.a());
        if (responseCode == 0) {
            querySkuDetails();
            queryPurchases();
        } else {
            SmsSettings.getInstance().setSubscriptionId(0);
            ((InAppSubModel) subscriptionLiveData.e()).setPurchase(null);
            ((InAppSubModel) subscriptionLiveData.e()).setPurchasedStatus(InAppSubModel.PurchaseStatus.NOT_PURCHASED);
            refreshCachedStatus();
        }
    }

    /**
     * Invoked by the Billing Library when there are any communication failures
     * with Google Play
     */
    @Override
    public void b() {
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    /**
     * Invoked by the Billing Library when fetching the latest SkuDetail information is complete
     *
     * @param billingResult SkuDetailsResult
     * @param skuDetailsList List
     */
    @Override
    public void c(com.android.billingclient.api.d_2 billingResult, List skuDetailsList) {
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onSkuDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        switch (responseCode) {
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case 0:
                Log.i("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList == null) {
                    Log.w("BillingLifecycle", "onSkuDetailsResponse: null SkuDetails list");
                    skuDetailsLiveData.i(Collections.emptyMap());
                    break;
                } else {
                    Map<String, SkuDetails> skuDetailsMap = new HashMap();
                    for (SkuDetails skuDetails : (List<SkuDetails>) skuDetailsList) {
                        skuDetailsMap.put(skuDetails.c(), skuDetails);
                        String skuId = skuDetails.c();
                        if ("annual".equals(skuId)) {
                            annualPrice = skuDetails.a() / 1E06;
                            currencyCode = skuDetails.b();
                            continue;
                        }
                        if ("monthly".equals(skuId)) {
                            monthlyPrice = skuDetails.a() / 1E06;
                            currencyCode = skuDetails.b();
                        }
                    }

                    updateAnnualSavings(currencyCode, monthlyPrice, annualPrice);

                    skuDetailsLiveData.i(skuDetailsMap);
                    Log.i("BillingLifecycle", "onSkuDetailsResponse: count " + skuDetailsMap.size());
                }
                break;
            case 1:
                Log.i("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf("BillingLifecycle", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
        }
    }

    /**
     * Creates the BillingClient and starts its connection if it is not ready.
     */
    @u_2(i_2.a_2.ON_CREATE)
    public void create() {
        Log.d("BillingLifecycle", "ON_CREATE");
        billingClient = a_2
                .e(context)
                .c(this)
                .b()
                .a();
        if (!billingClient.c()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.h(this);
        }
    }

    /**
     * Invoked by the Billing Library when new purchases are detected.
     *
     * @param billingResult PurchasesResult
     * @param purchases List
     */
    @Override
    public void d(com.android.billingclient.api.d_2 billingResult, List purchases) {
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        Log.d("BillingLifecycle", "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case 0:
                if (purchases == null) {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    queryPurchases();
                } else {
                    processPurchases(purchases);
                }
                break;
            case 1:
                // Handle an error caused by a user cancelling the purchase flow.
                Log.i("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 5:
                Log.e("BillingLifecycle",
                        "onPurchasesUpdated: Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys."
                );
                break;
            case 7:
                Log.i("BillingLifecycle", "onPurchasesUpdated: The user already owns this item");
                break;
        }
    }

    /**
     * BillingClient can only be used once.
     * After calling destroy on a BillingClient instance, you must call its create()
     * method to create a new one.
     */
    @u_2(i_2.a_2.ON_DESTROY)
    public void destroy() {
        Log.d("BillingLifecycle", "ON_DESTROY");
        if (billingClient.c()) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            billingClient.b();
        }
    }

    public void acknowledgePurchase(String purchaseToken) {
        Log.d("BillingLifecycle", "acknowledgePurchase");
        T0.a_2 acknowledgeParams = T0.a_2.b().b(purchaseToken).a();
        billingClient.a(acknowledgeParams, result -> onAcknowledged(result));
    }

    public void queryPurchasesIfReady() {
        try {
            if (this.billingClient.c()) {
                this.queryPurchases();
            }
        } catch (Exception exception) {
            Utils.logError("BillingLifecycle", exception);
        }

    }

    public w_2 fetchStatusAsync(String purchaseToken, boolean allowAutoResetOnStatus) {
        return w_2.j(() -> {
            return this.fetchStatusFromServer(purchaseToken, allowAutoResetOnStatus);
        });
    }

    private static void onAcknowledged(com.android.billingclient.api.d_2 result) {
        int responseCode = result.b();
        String debugMessage = result.a();
        if (responseCode == 0) {
            SmsSettings.getInstance().setMmsMessageId("Acknowledged");
        }

        Log.d("BillingLifecycle", "acknowledgePurchase: " + responseCode + " " + debugMessage);
    }

    private void updateAnnualSavings(String currencyCode, double monthlyPrice, double annualPrice) {
        if (!Utils.isNullOrBlank(currencyCode) && monthlyPrice > 0.0F && annualPrice > 0.0F) {
            annualSavings = 12.0F * monthlyPrice - annualPrice;
        }

    }

    private InAppSubModel.PurchaseStatus statusFromError(int errorCode, String errorMessage) {
        if (errorCode != -1) {
            String multiLineErrorMessage = "" + errorCode;
            if (!Utils.isNullOrBlank(errorMessage)) {
                multiLineErrorMessage = multiLineErrorMessage + " error message: " + errorMessage;
            }

            SmsSettings.getInstance().setMmsTemplate(multiLineErrorMessage);
            if (errorCode >= 400 && errorCode < 500) {
                return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
            } else {
                try {
                    SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.context);
                    if (preferences.shouldShowIasError()) {
                        return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
                    } else {
                        if (ColorUtils.shouldRecordError()) {
                            preferences.recordSmsSendError();
                        }
                        return InAppSubModel.PurchaseStatus.PURCHASED;
                    }
                } catch (Exception exception) {
                    return InAppSubModel.PurchaseStatus.PURCHASED;
                }

            }
        } else {
            return InAppSubModel.PurchaseStatus.PURCHASED;
        }
    }

    private InAppSubModel.PurchaseStatus statusFromResponse(int responseCode, InAppSubModel info, String message, boolean allowAutoResetOnStatus) {
        try {
            SharedPreferenceManagerBase.getInstance(this.context).clearIasError();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (this.subscriptionLiveData.e() != null && info != null) {
            ((InAppSubModel) this.subscriptionLiveData.e()).updateInfo(info);
        }

        try {
            Purchase purchase = ((InAppSubModel) this.subscriptionLiveData.e()).getPurchase();
            if (purchase != null && !purchase.f() && purchase.c() != null) {
                this.acknowledgePurchase(purchase.c());
            }

            SmsSettings.getInstance().setMmsTemplate("Server is working");
            if (responseCode >= 200 && responseCode < 300) {
                if (!allowAutoResetOnStatus) {
                    return InAppSubModel.PurchaseStatus.PURCHASED;
                } else if (info.getUserCancelledTimeInMillis() > 0L) {
                    this.resetCache();
                    return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
                } else if (!info.isAccountHold() && info.getAutoResumeTimeInMillis() <= 0L) {
                    if (info.getExpiryTimeInMillis() > 0L && info.getExpiryTimeInMillis() < System.currentTimeMillis()) {
                        this.resetCache();
                        return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
                    } else {
                        return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
                    }
                } else {
                    return InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD;
                }
            } else {
                if (allowAutoResetOnStatus) {
                    this.resetCache();
                }

                return this.statusFromError(responseCode, message);
            }
        } catch (Exception exception) {
            return this.statusFromError(-1, exception.getLocalizedMessage());
        }
    }

    private void resetCache() {
        try {
            SharedPreferenceManagerBase.getInstance(this.context).removePurchaseDetails();
        } catch (Exception exception) {
            Utils.logError("BillingLifecycle", exception);
        }

    }

    public interface PurchaseCallback {
        void onPurchaseCompleted(boolean newPurchase);
    }

    public interface NotPurchasedCallback {
        void onNotPurchased();
    }
}
