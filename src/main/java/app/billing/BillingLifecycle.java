/*
 * Tracks the user's subscription state by combining the Play Billing client, a status server
 * reached through Retrofit, and locally cached purchase data. The constructor calls create(),
 * which starts the billing connection; a successful setup then triggers both a price query and a
 * purchase query. Purchases, whether queried or reported after a billing flow, go through
 * processPurchases and acknowledgePurchases. Each one is either checked against the server
 * (verifyWithServer) or refreshed by status (refreshPurchaseStatus). Status results update the
 * InAppSubModel held in subscriptionLiveData, fire the purchase or not-purchased callbacks, and
 * schedule a re-query at the subscription's expiry. Prices, currency and the purchase-flow flag
 * are static, so every instance shares them.
 */
package app.billing;

import app.messaging.SharedPreferenceManagerBase;
import app.messaging.AppServices;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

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

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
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

/**
 * Registers itself as the client's purchase listener (in create), its connection listener
 * (startConnection) and its SKU-details listener (querySkuDetails), so all three callbacks land on
 * this object.
 */
public class BillingLifecycle
        implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    /**
     * Static, so it is shared by all instances. It is set true when a billing flow launches with
     * response 0, and cleared when a PURCHASED result reaches a registered purchaseCallback.
     */
    private static boolean purchaseFlowActive = false;
    /**
     * These default prices are overwritten by onSkuDetailsResponse once the store returns details
     * for "monthly" or "annual".
     */
    public static double monthlyPrice = 0.99;
    public static double annualPrice = 10.99;
    /**
     * The default equals 12 × 0.99 − 10.99 = 0.89. It is recomputed by updateAnnualSavings only
     * when a currency code and both positive prices are known.
     */
    public static double annualSavings = 0.89;
    /**
     * Stays empty until a SKU-details response arrives. It holds the currency of whichever of the
     * two SKUs was processed last.
     */
    public static String currencyCode = "";
    /**
     * Holds a Map from SKU id to SkuDetails once details arrive, or an empty map when the store
     * returned a null list. It is null before any response, and launchBillingFlow checks for that.
     */
    public MutableLiveData skuDetailsLiveData;
    /**
     * Receives every purchase list that processPurchases handles, including null.
     */
    public MutableLiveData purchasesLiveData;
    private Disposable acknowledgeDisposable;
    private Disposable expiryDisposable;
    private Context context;
    private BillingClient billingClient;
    /**
     * Its value is cast to InAppSubModel throughout. Most methods check that value for null first,
     * but onBillingSetupFinished's failure branch and statusFromResponse do not.
     */
    private final MessagingHelper subscriptionLiveData;
    private final Retrofit retrofit;
    private Disposable serverVerifyDisposable;
    private PurchaseCallback purchaseCallback;
    private NotPurchasedCallback notPurchasedCallback;
    /**
     * refreshPurchaseStatus and refreshCachedStatus both use this field, so starting either one
     * disposes any status check still pending from the other.
     */
    private Disposable statusDisposable;
    /**
     * Starts true and is recomputed on each launchBillingFlow. It is passed to PurchaseCallback to
     * tell a fresh purchase from a replacement.
     */
    private boolean newPurchase;
    /**
     * This flag is cleared only when a PURCHASED outcome arrives while purchaseCallback is set.
     * With no callback registered, it stays true.
     */
    private boolean purchaseFlowPending; // set once a purchase flow was actually launched

    /**
     * These three formatters read the static price and currency fields, so before SKU details load
     * they format the defaults with an empty currency code.
     */
    public static String getMonthlyPriceText() {
        return CurrencyFormatter.formatCurrency(currencyCode, monthlyPrice);
    }

    public static String getAnnualSavingsPrice() {
        return CurrencyFormatter.formatCurrency(currencyCode, annualSavings);
    }

    public static String getAnnualPriceText() {
        return CurrencyFormatter.formatCurrency(currencyCode, annualPrice);
    }

    /**
     * Every Disposable field starts as an already-disposed instance, so the first disposeQuietly
     * call before a replacement never sees null. create() runs last, after context has been
     * assigned, because the BillingClient builder needs it.
     */
    public BillingLifecycle(Context context, MessagingHelper subscriptionLiveData, Retrofit retrofit) {
        this.serverVerifyDisposable = io.reactivex.disposables.Disposables.disposed();
        this.statusDisposable = io.reactivex.disposables.Disposables.disposed();
        this.newPurchase = true;
        this.purchasesLiveData = new MutableLiveData();
        this.skuDetailsLiveData = new MutableLiveData();
        this.acknowledgeDisposable = io.reactivex.disposables.Disposables.disposed();
        this.expiryDisposable = io.reactivex.disposables.Disposables.disposed();
        this.context = context;
        this.subscriptionLiveData = subscriptionLiveData;
        this.retrofit = retrofit;
        this.create();
    }

    /**
     * Runs synchronously and blocks on the network, so callers reach it through fetchStatusAsync
     * on an io thread. Every outcome becomes a PurchaseStatus: errors never propagate, and a
     * non-HTTP failure maps to code -1, which statusFromError treats as PURCHASED.
     */
    private InAppSubModel.PurchaseStatus fetchStatusFromServer(String purchaseToken, boolean allowAutoResetOnStatus) {
        if (Utils.isNullOrBlank(purchaseToken)) {
            // With no token to check, it falls back to the locally stored purchased flag instead
            // of contacting the server.
            return SharedPreferenceManagerBase.getInstance(this.context).hasPurchased() ?
                    InAppSubModel.PurchaseStatus.PURCHASED : InAppSubModel.PurchaseStatus.NOT_PURCHASED;
        }

        try {
            String url = ApiUrls.buildStatusUrl("any", purchaseToken);
            BillingApi service = this.retrofit.create(BillingApi.class);
            // blockingGet makes the HTTP call on the calling thread. A failure thrown here,
            // including HttpException from the Retrofit adapter, is handled by the catch below.
            Response response = (Response) service.getStatus(url).blockingGet();
            return this.statusFromResponse(response.code(), (InAppSubModel) response.body(),
                    response.message(), allowAutoResetOnStatus);
        } catch (Throwable error) {
            // HTTP failures keep their status code, so a 4xx becomes NOT_PURCHASED. Any other
            // throwable is passed as -1.
            if (error instanceof HttpException) {
                HttpException httpError = (HttpException) error;
                return this.statusFromError(httpError.code(), httpError.message());
            } else {
                return this.statusFromError(-1, error.getLocalizedMessage());
            }
        }
    }

    /**
     * Stores the token, the SKU and the order id, so loadCachedStatus can later re-check this
     * subscription without a live Purchase object.
     */
    private void cachePurchase(Purchase purchase, String sku) {
        SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.context);
        preferences.savePurchase(purchase.getPurchaseToken(), sku);
        preferences.setLastSubOrderId(purchase.getOrderId());
    }

    private void clearLocalCache() {
        SharedPreferenceManagerBase.getInstance(this.context).removePurchase();
    }

    /**
     * Runs on the computation scheduler when the expiry timer set by scheduleExpiryCheck fires. It
     * re-queries purchases, so the store and the server decide whether the subscription renewed.
     */
    private void onExpiryReached() {
        Logger.logDebug("BillingLifecycle", "expiry: entered");
        try {
            this.queryPurchases();
        } catch (Exception error) {
            Utils.logError("BillingLifecycle", error);
        }
    }

    /**
     * Completes a verifyWithServer call on the main thread. On success, it merges any returned
     * info, reschedules the expiry timer, acknowledges the token, marks the model PURCHASED and
     * reports a pending flow. On failure, it falls back to a status check keyed on the current
     * purchase's token.
     */
    private void handleServerResponse(String purchaseToken, Response response, Throwable error) {
        if (error == null) {
            try {
                if (response.body() != null) {
                    InAppSubModel info = (InAppSubModel) response.body();
                    ((InAppSubModel) this.subscriptionLiveData.getValue()).updateInfo(info);
                    // This runs after updateInfo, so the timer uses the expiry time the server
                    // just returned.
                    scheduleExpiryCheck();
                }
            } catch (Exception exception) {
                Utils.logError("BillingLifecycle", exception);
            }

            // Acknowledgement and the PURCHASED status follow any successful response, even one
            // with an empty body. An exception while merging the body does not stop them, because
            // it is caught above.
            this.acknowledgePurchase(purchaseToken);
            ((InAppSubModel) this.subscriptionLiveData.getValue()).setPurchasedStatus(InAppSubModel.PurchaseStatus.PURCHASED);

            if (purchaseFlowPending) {
                // report the completed purchase flow
                if (purchaseCallback != null) {
                    purchaseCallback.onPurchaseCompleted(newPurchase);
                    purchaseFlowPending = false;
                    BillingLifecycle.setPurchaseFlowActive(false);
                }
            }

            // This string is written to AppServices, like the other AppServices setters in this
            // class, and records that the server answered.
            AppServices.getInstance().setMmsTemplate("Server is working");
        } else {
            // On a verify error, this status check passes allowAutoResetOnStatus=false. A 2xx
            // reply then means PURCHASED, and an unreachable server also resolves to PURCHASED.
            refreshPurchaseStatus();
        }
    }

    /**
     * The error argument is not read. A failed Single delivers a null status, so only the expiry
     * reschedule runs.
     */
    private void applyStatus(InAppSubModel.PurchaseStatus status, Throwable error) {
         {
            if (status != null && this.subscriptionLiveData.getValue() != null) {
                ((InAppSubModel) this.subscriptionLiveData.getValue()).setPurchasedStatus(status);
                if (status == InAppSubModel.PurchaseStatus.PURCHASED && this.purchaseFlowPending) {
                    // report the completed purchase flow
                    if (purchaseCallback != null) {
                        purchaseCallback.onPurchaseCompleted(newPurchase);
                        purchaseFlowPending = false;
                        BillingLifecycle.setPurchaseFlowActive(false);
                    }
                }
            }

            // This runs for every outcome, so a model with a future expiry always has a fresh
            // timer after a status check.
            this.scheduleExpiryCheck();
        }
    }

    /**
     * Runs on an io thread from refreshCachedStatus. It publishes the cached SKU to the model and
     * then checks the cached token against the server with auto-reset enabled. A missing token or
     * SKU, or a thrown exception, yields NOT_PURCHASED.
     */
    private InAppSubModel.PurchaseStatus loadCachedStatus() {
        SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.context);
        String purchaseToken = preferences.getPurchaseToken();
        String sku = preferences.getPurchasedSku();
        if (this.subscriptionLiveData.getValue() != null) {
            ((InAppSubModel) this.subscriptionLiveData.getValue()).setCachedSku(sku);
        }
        if (!Utils.isNullOrBlank(purchaseToken) && !Utils.isNullOrBlank(sku)) {
            try {
                // fetchStatusAsync has no scheduler of its own, so blockingGet runs the server
                // call inline on this same io thread.
                return (InAppSubModel.PurchaseStatus) this.fetchStatusAsync(purchaseToken, true).blockingGet();
            } catch (Exception exception) {
                Utils.logError("BillingLifecycle", exception);
            }
        }
        return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
    }

    /**
     * Only two outcomes act here: ON_HOLD is written to the model, and NOT_PURCHASED fires
     * notPurchasedCallback. PURCHASED and a null status from an error change nothing.
     */
    private void handleStatusResult(InAppSubModel.PurchaseStatus status, Throwable error) {
        if (status == InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD && this.subscriptionLiveData.getValue() != null) {
            ((InAppSubModel) this.subscriptionLiveData.getValue()).setPurchasedStatus(InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD);
        } else if (status == InAppSubModel.PurchaseStatus.NOT_PURCHASED && this.notPurchasedCallback != null) {
            this.notPurchasedCallback.onNotPurchased();
        }
    }

    /**
     * Walks the store's subscription list. Each purchase whose SKUs include "annual" or "monthly"
     * is recorded on the model, cached and written into AppServices fields, then either refreshed
     * by status if already acknowledged or sent for server verification. The two counters only
     * feed the final log line.
     */
    private void acknowledgePurchases(List list) {
        boolean hasPurchased = false;
        int acknowledged = 0;
        int unacknowledged = 0;
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            // A non-null value marks the purchase as one of the two tracked subscriptions, and
            // null means any other SKU. The string itself is what gets cached and sent to the
            // verify URL.
            String sku = purchase.getSkus().contains("annual") ? "" : (purchase.getSkus().contains("monthly") ? "" : null);
            if (sku != null) {
                hasPurchased = true;
                InAppSubModel subscriptionInfo = (InAppSubModel) this.subscriptionLiveData.getValue();
                if (subscriptionInfo != null) {
                    subscriptionInfo.setPurchase(purchase);
                }

                com.google.gson.JsonObject purchaseJson = new com.google.gson.JsonObject();
                purchaseJson.addProperty("purchaseToken", purchase.getPurchaseToken());
                purchaseJson.addProperty("", sku);
                // Disposing first keeps at most one pending cache task referenced. With several
                // matching purchases, each one replaces the previous task.
                Disposables.disposeQuietly(this.acknowledgeDisposable);
                String finalSku = sku;
                this.acknowledgeDisposable = Utils.runOnMainOrSelf(() -> {
                    this.cachePurchase(purchase, finalSku);
                });
                // These setters copy the SKU value, order id, token and acknowledgement state into
                // AppServices.
                AppServices.getInstance().setSmsCenter(sku);
                AppServices.getInstance().setMmsApn(purchase.getOrderId());
                AppServices.getInstance().setMmsProxy(purchase.getPurchaseToken());
                AppServices.getInstance().setMmsMessageId(purchase.isAcknowledged() ? "Acknowledged" : "Not acknowledged");
            }

            // An acknowledged purchase of any SKU triggers a status refresh, even one whose SKU
            // matched neither name. An unacknowledged purchase goes to the server only when it is
            // a tracked SKU.
            if (purchase.isAcknowledged()) {
                ++acknowledged;
                // Each refresh disposes the previous one through statusDisposable. With several
                // acknowledged purchases, only the last refresh's result reaches applyStatus.
                this.refreshPurchaseStatus();
            } else if (sku != null) {
                ++unacknowledged;
                this.verifyWithServer(sku, purchase.getPurchaseToken());
            }

            Logger.logInfo("BillingLifecycle", "purchaseToken: " + purchase.getPurchaseToken() + "\n\n");
        }

        // When no tracked subscription was found, including for an empty list, it clears the
        // model, runs the cached-token check and removes the stored purchase.
        if (!hasPurchased) {
            InAppSubModel subInfo = (InAppSubModel) this.subscriptionLiveData.getValue();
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

        // The counts cover the whole list. For example, one acknowledged monthly purchase plus one
        // new annual purchase logs acknowledged=1 unacknowledged=1.
        Log.d("BillingLifecycle", "logAcknowledgementStatus: acknowledged=" + acknowledged + " unacknowledged=" + unacknowledged);
    }

    /**
     * This is the common entry point for purchase lists from queryPurchases and from
     * onPurchasesUpdated. A null list resets the model to NOT_PURCHASED and falls back to the
     * cached-token check; a non-null list, even an empty one, goes to acknowledgePurchases.
     */
    private void processPurchases(List list) {
        if (list != null) {
            Log.d("BillingLifecycle", "processPurchases: " + list.size() + " purchase(s)");
        } else {
            Log.d("BillingLifecycle", "processPurchases: with no purchases");
        }

        // hasPurchasesChanged returns false, so the else branch runs for every list.
        if (this.hasPurchasesChanged(list)) {
            Log.d("BillingLifecycle", "processPurchases: Purchase list has not changed");
        } else {
            this.purchasesLiveData.postValue(list);
            if (list != null) {
                // Stores the number of purchases in the list through
                // AppServices.setSubscriptionId, and 0 for a null list.
                AppServices.getInstance().setSubscriptionId(list.size());
                this.acknowledgePurchases(list);
            } else {
                AppServices.getInstance().setSubscriptionId(0);
                if (this.subscriptionLiveData.getValue() != null) {
                    ((InAppSubModel) this.subscriptionLiveData.getValue()).setPurchase(null);
                    ((InAppSubModel) this.subscriptionLiveData.getValue()).setPurchasedStatus(InAppSubModel.PurchaseStatus.NOT_PURCHASED);
                }

                this.refreshCachedStatus();
            }

        }
    }

    /**
     * This writes the static field, so the change is seen by every instance and by
     * isPurchaseFlowActive callers.
     */
    public static void setPurchaseFlowActive(boolean active) {
        BillingLifecycle.purchaseFlowActive = active;
    }

    /**
     * Always returns false, whatever list is passed.
     */
    private boolean hasPurchasesChanged(List<Purchase> list) {
        return false;
    }

    /**
     * Posts the SKU and token to the verify URL on an io thread and handles the reply on the main
     * thread in handleServerResponse. Only one verification is kept referenced at a time.
     */
    private void verifyWithServer(String sku, String purchaseToken) {
        String verifyUrl = ApiUrls.buildVerifyUrl(sku, purchaseToken);
        BillingApi apiService = this.retrofit.create(BillingApi.class);
        // Starting a new verification disposes the previous one, so with several unacknowledged
        // purchases only the last reply is handled.
        Disposables.disposeQuietly(this.serverVerifyDisposable);
        this.serverVerifyDisposable = apiService.verifyPurchase(verifyUrl)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result, error) -> {
                    this.handleServerResponse(purchaseToken, (Response) result, (Throwable) error);
                });
    }

    private void refreshPurchaseStatus() {
        // The token comes from the purchase set on the model by acknowledgePurchases. If there is
        // none, it is null and the server is skipped in favour of the stored purchased flag.
        String purchaseToken = this.subscriptionLiveData.getValue() != null && ((InAppSubModel) this.subscriptionLiveData.getValue()).getPurchase() != null
                ? ((InAppSubModel) this.subscriptionLiveData.getValue()).getPurchase().getPurchaseToken() : null;
        Disposables.disposeQuietly(this.statusDisposable);
        // allowAutoResetOnStatus=false means a 2xx reply resolves to PURCHASED without reading
        // expiry or cancellation fields, and a non-2xx reply does not clear the cache.
        this.statusDisposable = this.fetchStatusAsync(purchaseToken, false)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result, error) -> {
                    this.applyStatus((InAppSubModel.PurchaseStatus) result, (Throwable) error);
                });
    }

    private void refreshCachedStatus() {
        Disposables.disposeQuietly(this.statusDisposable);
        // loadCachedStatus blocks on the network, so it is run on the io scheduler, and its result
        // is applied on the main thread.
        this.statusDisposable = Single.fromCallable(this::loadCachedStatus)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result, error) -> {
                    this.handleStatusResult((InAppSubModel.PurchaseStatus) result, (Throwable) error);
                });
    }

    /**
     * Returns the billing response code, or -1 when no details are loaded for the SKU. For
     * example, calling with "annual" before onSkuDetailsResponse has posted a map shows the error
     * message and returns -1 without contacting the store.
     */
    public int launchBillingFlow(Activity activity, String sku, Purchase oldPurchase) {
        if (skuDetailsLiveData.getValue() == null) {
            Utils.showErrorMessage(activity, 2131888692);
            return -1;
        }
        SkuDetails skuDetails = (SkuDetails) ((Map) skuDetailsLiveData.getValue()).get(sku);
        if (skuDetails == null) {
            Utils.showErrorMessage(activity, 2131888692);
            return -1;
        }
        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        // A non-null old purchase with a token turns the flow into a replacement. oldPurchase is
        // only dereferenced further inside that branch.
        this.newPurchase = oldPurchase == null || TextUtils.isEmpty(oldPurchase.getPurchaseToken());
        if (!this.newPurchase) {
            // this replaces an existing subscription
            BillingFlowParams.SubscriptionUpdateParams.Builder updateBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
            updateBuilder.setOldSkuPurchaseToken(oldPurchase.getPurchaseToken());
            // The proration mode depends on the target SKU: "annual" uses mode 2, and every other
            // SKU uses mode 3.
            if ("annual".equals(sku)) {
                updateBuilder.setReplaceSkusProrationMode(2);
            } else {
                updateBuilder.setReplaceSkusProrationMode(3);
            }
            flowParamsBuilder.setSubscriptionUpdateParams(updateBuilder.build());
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
        int result = billingResult.getResponseCode();
        // Only a launch response of 0 marks the flow pending. A failed launch leaves both flags
        // unchanged, so no completion callback is expected.
        if (result == 0) {
            // purchaseCallback is invoked once the purchase is confirmed
            purchaseFlowPending = true;
            BillingLifecycle.setPurchaseFlowActive(true);
        }
        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + result + " " + billingResult.getDebugMessage());
        return result;
    }

    /**
     * A static package-level helper that lets the anonymous listener in queryPurchases reach the
     * private processPurchases.
     */
    static void dispatchPurchases(BillingLifecycle billingLifecycle, List purchasesList) {
        billingLifecycle.processPurchases(purchasesList);
    }

    /**
     * When the client is not ready this logs an error but still issues the query. The result
     * arrives asynchronously, and a non-zero response code is dropped without touching state.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryPurchases: BillingClient is not ready");
        }
        Log.d("BillingLifecycle", "queryPurchases: SUBS");
        // Only subscription-type purchases are queried, matching the SKU type used in
        // querySkuDetails.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
                if (billingResult.getResponseCode() != 0) {
                    return;
                }
                BillingLifecycle.dispatchPurchases(BillingLifecycle.this, purchasesList);
            }
        });
    }

    /**
     * Requests details for exactly "monthly" and "annual". The reply arrives in
     * onSkuDetailsResponse on this object.
     */
    public void querySkuDetails() {
        Log.d("BillingLifecycle", "querySkuDetails");
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("monthly");
        arrayList.add("annual");
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("subs").setSkusList(arrayList).build();
        Log.i("BillingLifecycle", "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params, this);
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

    /**
     * Replaces any earlier expiry timer with one that fires 5000 ms after the model's expiry time.
     * For example, an expiry 60 000 ms away gives a 65 000 ms delay. An expiry at or before now
     * schedules nothing and leaves any existing timer in place.
     */
    public void scheduleExpiryCheck() {
        try {
            if (subscriptionLiveData != null && subscriptionLiveData.getValue() != null) {
                long expiryTime = ((InAppSubModel) subscriptionLiveData.getValue()).getExpiryTimeInMillis();
                Logger.logDebug("BillingLifecycle", "expiry: " + expiryTime);
                if (expiryTime > System.currentTimeMillis()) {
                    Disposables.disposeQuietly(expiryDisposable);
                    expiryDisposable = Completable.complete().delay(expiryTime + 5000 - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation()).subscribe(() -> {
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
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // 0 is the billing library's OK response. Prices and purchases are only queried after a
        // successful connection, because both calls need a ready client.
        if (responseCode == 0) {
            querySkuDetails();
            queryPurchases();
        } else {
            // When the connection fails, the model is reset to NOT_PURCHASED and the locally
            // cached token is checked against the server instead.
            AppServices.getInstance().setSubscriptionId(0);
            ((InAppSubModel) subscriptionLiveData.getValue()).setPurchase(null);
            ((InAppSubModel) subscriptionLiveData.getValue()).setPurchasedStatus(InAppSubModel.PurchaseStatus.NOT_PURCHASED);
            refreshCachedStatus();
        }
    }

    /**
     * Invoked by the Billing Library when there are any communication failures
     * with Google Play
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    /**
     * Invoked by the Billing Library when fetching the latest SkuDetail information is complete
     *
     * @param billingResult SkuDetailsResult
     * @param skuDetailsList List
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        // Response codes -1 and 2 to 6 are only logged as errors, and 1 is logged as info. None of
        // these change skuDetailsLiveData, so it keeps its earlier value or stays null.
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onSkuDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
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
                // A null list posts an empty map rather than null, so launchBillingFlow gets past
                // its null check and then fails on the missing SKU.
                if (skuDetailsList == null) {
                    Log.w("BillingLifecycle", "onSkuDetailsResponse: null SkuDetails list");
                    skuDetailsLiveData.postValue(Collections.emptyMap());
                    break;
                } else {
                    Map<String, SkuDetails> skuDetailsMap = new HashMap();
                    for (SkuDetails skuDetails : (List<SkuDetails>) skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        String skuId = skuDetails.getSku();
                        if ("annual".equals(skuId)) {
                            // Store prices come in micros. For example, 10 990 000 micros / 1E06
                            // gives 10.99.
                            annualPrice = skuDetails.getPriceAmountMicros() / 1E06;
                            currencyCode = skuDetails.getPriceCurrencyCode();
                            continue;
                        }
                        if ("monthly".equals(skuId)) {
                            monthlyPrice = skuDetails.getPriceAmountMicros() / 1E06;
                            currencyCode = skuDetails.getPriceCurrencyCode();
                        }
                    }

                    // This uses the static fields after the loop, so a SKU missing from the reply
                    // contributes its previous or default price to the savings.
                    updateAnnualSavings(currencyCode, monthlyPrice, annualPrice);

                    skuDetailsLiveData.postValue(skuDetailsMap);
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
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d("BillingLifecycle", "ON_CREATE");
        // enablePendingPurchases is set on the builder before build. Each call creates a fresh
        // client and overwrites the field.
        billingClient = BillingClient
                .newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // A client that was just built is normally not ready, so this starts the connection whose
        // result arrives in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Invoked by the Billing Library when new purchases are detected.
     *
     * @param billingResult PurchasesResult
     * @param purchases List
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Only code 0 updates state. Codes 1, 5 and 7 are just logged, and any other code is
        // ignored, so a cancelled or failed flow keeps purchaseFlowPending and the static flag
        // set.
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("BillingLifecycle", "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case 0:
                if (purchases == null) {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    // A successful update with no list re-queries purchases, so the outcome still
                    // reaches processPurchases.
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
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d("BillingLifecycle", "ON_DESTROY");
        // The connection is ended only when the client reports ready; otherwise the client is left
        // as is.
        if (billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Asks the store to acknowledge the token. The result is handled asynchronously by
     * onAcknowledged, which only updates the acknowledgement diagnostic and the log.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d("BillingLifecycle", "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgeParams, result -> onAcknowledged(result));
    }

    /**
     * Unlike queryPurchases, this skips the query when the client is not ready. Any exception,
     * such as one thrown because billingClient was never built, is logged instead of thrown.
     */
    public void queryPurchasesIfReady() {
        try {
            if (this.billingClient.isReady()) {
                this.queryPurchases();
            }
        } catch (Exception exception) {
            Utils.logError("BillingLifecycle", exception);
        }

    }

    /**
     * The Single is deferred, so the blocking server call happens only on subscription, on
     * whatever scheduler the subscriber chooses. It never errors for server failures, because
     * fetchStatusFromServer maps those to a status.
     */
    public Single fetchStatusAsync(String purchaseToken, boolean allowAutoResetOnStatus) {
        return Single.fromCallable(() -> {
            return this.fetchStatusFromServer(purchaseToken, allowAutoResetOnStatus);
        });
    }

    /**
     * A 0 result overwrites the AppServices acknowledgement text written by acknowledgePurchases
     * with "Acknowledged". Other codes are only logged.
     */
    private static void onAcknowledged(BillingResult result) {
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        if (responseCode == 0) {
            AppServices.getInstance().setMmsMessageId("Acknowledged");
        }

        Log.d("BillingLifecycle", "acknowledgePurchase: " + responseCode + " " + debugMessage);
    }

    private void updateAnnualSavings(String currencyCode, double monthlyPrice, double annualPrice) {
        // Needs a non-blank currency and two positive prices. With monthly 1.49 and annual 14.99,
        // savings become 12 × 1.49 − 14.99 = 2.89.
        if (!Utils.isNullOrBlank(currencyCode) && monthlyPrice > 0.0F && annualPrice > 0.0F) {
            annualSavings = 12.0F * monthlyPrice - annualPrice;
        }

    }

    /**
     * Turns a failed status check into a status. Code -1 (no HTTP response) gives PURCHASED, and a
     * 4xx gives NOT_PURCHASED. Any other code gives NOT_PURCHASED when the shouldShowIasError
     * preference is set, and PURCHASED otherwise.
     */
    private InAppSubModel.PurchaseStatus statusFromError(int errorCode, String errorMessage) {
        if (errorCode != -1) {
            // For example, code 503 with the message "Service Unavailable" records "503 error
            // message: Service Unavailable".
            String multiLineErrorMessage = "" + errorCode;
            if (!Utils.isNullOrBlank(errorMessage)) {
                multiLineErrorMessage = multiLineErrorMessage + " error message: " + errorMessage;
            }

            AppServices.getInstance().setMmsTemplate(multiLineErrorMessage);
            if (errorCode >= 400 && errorCode < 500) {
                return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
            } else {
                try {
                    SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.context);
                    if (preferences.shouldShowIasError()) {
                        return InAppSubModel.PurchaseStatus.NOT_PURCHASED;
                    } else {
                        // When ColorUtils.shouldRecordError allows it, an error is recorded in
                        // preferences before PURCHASED is returned.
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

    /**
     * Interprets a server reply. The stored error flag is cleared and any returned info is merged
     * into the model before the HTTP code is examined. An exception anywhere in the main block
     * maps through statusFromError(-1) to PURCHASED.
     */
    private InAppSubModel.PurchaseStatus statusFromResponse(int responseCode, InAppSubModel info, String message, boolean allowAutoResetOnStatus) {
        try {
            SharedPreferenceManagerBase.getInstance(this.context).clearIasError();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (this.subscriptionLiveData.getValue() != null && info != null) {
            ((InAppSubModel) this.subscriptionLiveData.getValue()).updateInfo(info);
        }

        try {
            Purchase purchase = ((InAppSubModel) this.subscriptionLiveData.getValue()).getPurchase();
            // A purchase still unacknowledged when the server answers, with any code, is
            // acknowledged here.
            if (purchase != null && !purchase.isAcknowledged() && purchase.getPurchaseToken() != null) {
                this.acknowledgePurchase(purchase.getPurchaseToken());
            }

            AppServices.getInstance().setMmsTemplate("Server is working");
            // The 2xx branch. When auto-reset is off, every 2xx reply means PURCHASED. When it is
            // on, only a hold or auto-resume state yields a status other than NOT_PURCHASED.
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
                    // Reached when the account is on hold or an auto-resume time is set.
                    // handleStatusResult then writes ON_HOLD to the model.
                    return InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD;
                }
            } else {
                // A non-2xx reply clears the stored details only on the auto-reset path used by
                // loadCachedStatus, and then goes through statusFromError like a thrown HTTP
                // error.
                if (allowAutoResetOnStatus) {
                    this.resetCache();
                }

                return this.statusFromError(responseCode, message);
            }
        } catch (Exception exception) {
            return this.statusFromError(-1, exception.getLocalizedMessage());
        }
    }

    /**
     * Clears the stored purchase details through removePurchaseDetails. A failure is logged, not
     * thrown, so status evaluation continues.
     */
    private void resetCache() {
        try {
            SharedPreferenceManagerBase.getInstance(this.context).removePurchaseDetails();
        } catch (Exception exception) {
            Utils.logError("BillingLifecycle", exception);
        }

    }

    /**
     * Fired once per launched flow, when a PURCHASED result arrives while purchaseFlowPending is
     * set. The argument is false when the flow replaced an existing subscription.
     */
    public interface PurchaseCallback {
        void onPurchaseCompleted(boolean newPurchase);
    }

    /**
     * Fired from handleStatusResult when the cached-token check ends in NOT_PURCHASED.
     */
    public interface NotPurchasedCallback {
        void onNotPurchased();
    }
}
