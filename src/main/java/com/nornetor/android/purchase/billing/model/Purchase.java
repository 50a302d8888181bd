/*
 * Parses one purchase's JSON into fields once, in the constructor, and keeps the raw JSON,
 * signature and item type beside them; the getters only read those fields.
 */
package com.nornetor.android.purchase.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, parsed from the purchase data the billing service returns.
 */
public class Purchase
{
    String  itemType;
    String  json;
    String  signature;

    String  orderId;
    String  sku;
    long    purchaseTime;
    int     purchaseState;
    String  token;
    boolean acknowledged;

    public Purchase(String itemType, String json, String signature) throws JSONException
    {
        this.itemType = itemType;
        this.json = json;
        this.signature = signature;
        // A malformed JSON string throws JSONException here; missing keys do not, since the opt
        // calls fall back to an empty string, 0 or false.
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        // The token key is read first, and purchaseToken is used only when token is absent.
        token = o.optString("token", o.optString("purchaseToken"));
        acknowledged = o.optBoolean("acknowledged");
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getSku()
    {
        return sku;
    }

    public long getTime()
    {
        return purchaseTime;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }

    public String getToken()
    {
        return token;
    }

    /** Marks the purchase as seen by the game. */
    public void acknowledge()
    {
        acknowledged = true;
    }
}
