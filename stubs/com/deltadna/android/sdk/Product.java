// Stand-in for the deltaDNA SDK's product collection, kept as JSON.
package com.deltadna.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product<P extends Product<P>>
{
    final JSONObject json = new JSONObject();

    @SuppressWarnings("unchecked")
    public P addItem(String name, String type, int amount)
    {
        try {
            JSONArray items = json.has("items") ? json.getJSONArray("items") : new JSONArray();
            items.put(new JSONObject().put("name", name).put("type", type).put("amount", amount));
            json.put("items", items);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return (P) this;
    }

    @SuppressWarnings("unchecked")
    public P setRealCurrency(String type, int amount)
    {
        try {
            json.put("realCurrency", new JSONObject().put("realCurrencyType", type).put("realCurrencyAmount", amount));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return (P) this;
    }
}
