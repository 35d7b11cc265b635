/*
 * Parses a JSON product listing into plain string fields and keeps the raw JSON text for toString.
 * optString fills any missing key with an empty string instead of throwing, so only malformed JSON
 * raises JSONException.
 */
package com.cydarix.mfl.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    public String sku;
    public String type;
    public String price;
    public String title;
    public String description;
    public String json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // The one-argument form passes "inapp" as the item type.
        this("inapp", jsonSkuDetails);
    }
    /**
     * The type field is read from the JSON "type" key, not from itemType.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }

    @Override
	public String toString() {
        return "SkuDetails:" + json;
    }
}
