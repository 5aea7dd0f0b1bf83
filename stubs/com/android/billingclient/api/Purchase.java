// Stand-in for Play Billing's purchase, read from its JSON.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException
    {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getSku()
    {
        return json.optString("productId");
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getPurchaseToken()
    {
        return json.optString("purchaseToken");
    }

    public long getPurchaseTime()
    {
        return json.optLong("purchaseTime");
    }

    public String getOrderId()
    {
        return json.optString("orderId");
    }

    public static class PurchasesResult
    {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList)
        {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode()
        {
            return responseCode;
        }

        public List<Purchase> getPurchasesList()
        {
            return purchasesList;
        }
    }
}
