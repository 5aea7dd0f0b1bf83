// Stand-in for Play Billing's product details, read from their JSON. This store has no catalogue,
// so none are made here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException
    {
        this.json = new JSONObject(json);
    }

    public String getSku()
    {
        return json.optString("productId");
    }

    public String getTitle()
    {
        return json.optString("title");
    }

    public String getDescription()
    {
        return json.optString("description");
    }

    public long getPriceAmountMicros()
    {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode()
    {
        return json.optString("price_currency_code");
    }
}
