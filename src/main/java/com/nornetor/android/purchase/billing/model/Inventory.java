/*
 * Holds item details and owned purchases in two maps keyed by sku. The package-private add methods
 * fill them, and the public getters read them, returning null for an unknown sku.
 */
package com.nornetor.android.purchase.billing.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Item details and owned purchases, by sku, as read by a query.
 */
public class Inventory
{
    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, Purchase>   purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku)
    {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku)
    {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku)
    {
        return purchases.get(sku);
    }

    /**
     * A later entry with the same sku replaces the earlier one.
     */
    void addSkuDetails(SkuDetails skuDetails)
    {
        details.put(skuDetails.getProductId(), skuDetails);
    }

    void addPurchase(Purchase purchase)
    {
        purchases.put(purchase.getSku(), purchase);
    }
}
