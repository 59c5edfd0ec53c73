/*
 * Pairs a product's store details with whether the user already owned it when AuthBilling built
 * the list. The getters pass straight through to SkuDetails, and the owned flag is fixed at
 * construction, so a later purchase doesn't change it.
 */
package com.elbelor.multiTabApp.billing;

import com.android.billingclient.api.SkuDetails;

public class BillingProduct {
    private final SkuDetails skuDetails;
    private final boolean purchased;

    public BillingProduct(SkuDetails skuDetails, boolean purchased) {
        this.skuDetails = skuDetails;
        this.purchased = purchased;
    }

    public String getId() {
        return skuDetails.getSku();
    }

    public String getTitle() {
        return skuDetails.getTitle();
    }

    public String getDescription() {
        return skuDetails.getDescription();
    }

    public String getPrice() {
        return skuDetails.getPrice();
    }

    public boolean isPurchased() {
        return purchased;
    }
}
