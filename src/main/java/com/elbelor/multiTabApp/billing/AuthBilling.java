/*
 * Connects to Google Play Billing, loads store details and ownership for a fixed list of product
 * ids, and lets the caller buy one of them, reporting each outcome to a single
 * BillingEventListener. init must run first: it stores the ids, type and listener and starts the
 * connection. onBillingSetupFinished then queries details and purchases and fills skuDetailsMap.
 * purchase and onPurchasesUpdated read that map, so they rely on the query having finished for the
 * product involved.
 */
package com.elbelor.multiTabApp.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthBilling implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Filled only by the details query; purchase and the price sent to onPurchaseSuccess both look
     * products up here by id.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private BillingClient billingClient;
    private BillingEventListener listener;
    private List<String> productIds;
    private String productType;

    public interface BillingEventListener {
        void onProductReceiveSuccess(List<BillingProduct> productList);

        void onPurchaseSuccess(String priceValue, String currencyCode);

        void onPurchaseError(int responseCode, String debugMessage);

        void onProductReceiveError(String productId);

        void onConnectionError();
    }

    public void init(Context context, List<String> productIds, String productType, BillingEventListener listener) {
        this.productIds = productIds;
        this.productType = productType;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // A non-OK setup stops here, so no product query runs and the listener only hears
        // onConnectionError.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onConnectionError();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(productType).build();
        // The purchases query is nested in the details callback, so both results are at hand
        // together; the response codes skuResult and purchaseResult are not checked.
        billingClient.querySkuDetailsAsync(params, (skuResult, skuDetailsList) ->
                billingClient.queryPurchasesAsync(productType, (purchaseResult, purchases) -> {
                    List<BillingProduct> products = new ArrayList<>();
                    if (skuDetailsList != null) {
                        for (SkuDetails details : skuDetailsList) {
                            skuDetailsMap.put(details.getSku(), details);
                            // A product counts as owned when any returned purchase lists its id in
                            // PURCHASED state; pending purchases don't count.
                            products.add(new BillingProduct(details, purchases.stream().anyMatch(p -> p.getSkus()
                                    .contains(details.getSku()) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)));
                        }
                    }
                    // Ids the store sent no details for are reported one by one before the success
                    // call, which still follows even with an empty list.
                    for (String id : productIds) {
                        if (!skuDetailsMap.containsKey(id)) {
                            listener.onProductReceiveError(id);
                        }
                    }
                    listener.onProductReceiveSuccess(products);
                }));
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Same callback as a failed setup; nothing here reconnects.
        listener.onConnectionError();
    }

    public void purchase(Activity activity, String productId) {
        // Uses details stored by onBillingSetupFinished, so call this only for an id that
        // onProductReceiveSuccess has listed.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMap.get(productId)).build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cancels and other failures arrive with a non-OK code and go to onPurchaseError with the
        // store's debug text.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            listener.onPurchaseError(result.getResponseCode(), result.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped without any listener call.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Play refunds a purchase that is left unacknowledged.
            if (!purchase.isAcknowledged()) {
                // The acknowledgement result is ignored, so a failed acknowledge is not reported.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), ackResult -> { });
            }
            // Only the purchase's first product id is priced.
            SkuDetails details = skuDetailsMap.get(purchase.getSkus().get(0));
            // Micros become a decimal with scale 6: 1990000 gives 1.990000, stripped to "1.99";
            // 5000000 gives "5".
            String price = BigDecimal.valueOf(details.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
            listener.onPurchaseSuccess(price, details.getPriceCurrencyCode());
        }
    }

    /**
     * Ends the billing connection; does nothing when init never ran.
     */
    public void removeResponseListener() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
