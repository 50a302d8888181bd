/*
 * Parses one item's JSON text into separate fields, keeping the raw JSON and the caller's item
 * type alongside them; only the product ID and price have getters.
 */
package com.nornetor.android.purchase.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a purchasable item, parsed from its JSON description.
 */
public class SkuDetails {


    String itemType;

    String json;

    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = null;
        // Malformed JSON makes this throw JSONException, so no partly filled object is built.
        o = new JSONObject(json);
        // optString gives an empty string for a missing key, so absent fields never come out null.
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Shows the raw JSON as given, not the parsed fields.
        return "SkuDetails:"+json;
    }
}
