/*
 * Sells and restores Google Play subscriptions, confirms each one with a backend server, then
 * stores and reports it. onCreate connects the BillingClient and loads SkuDetails for the ids in
 * mIProducts; restorePurchases and startPurchase do nothing until that list has loaded. Both paths
 * end in onPurchasesUpdated, which sends the newest purchase to verifySubscription; a valid reply
 * makes saveSub write the SKU and expiry to default SharedPreferences and, for a new purchase,
 * lets trackPurchase report it. getSubscription reads those preferences back, clearing an expired
 * entry and starting a restore. mRestoring, set by whichever entry point ran last, tells the reply
 * handler which path it serves.
 */
package com.cylarel.chatfiction;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Product;
import com.deltadna.android.sdk.Transaction;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.mopub.volley.AuthFailureError;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the PurchasesUpdatedListener, so Play calls onPurchasesUpdated directly when
 * a billing flow launched by startPurchase ends.
 */
public abstract class BillingActivity extends GameActivity implements PurchasesUpdatedListener {

    //***************************************
    //                                      *
    //            PROPERTIES                *
    //                                      *
    //***************************************

    private boolean mRestoring = false;
    /**
     * Current subscription SKU: loaded from the "sub" preference in onCreate and getSubscription,
     * and replaced by a verified purchase's SKU just before saveSub writes it back.
     */
    private String mSKU = "";

    /**
     * Set to null in onDestroy right after endConnection, so the connection is ended at most once.
     */
    private BillingClient mBillingClient = null;
    /**
     * Stays null until the SKU query succeeds, and becomes null again when the service
     * disconnects; restorePurchases and startPurchase treat null as not ready and return silently,
     * and getSkuDetails returns null.
     */
    private List<SkuDetails> mSKUDetails = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string here means no stored subscription.
        mSKU = preferences.getString("sub", "");

        //create our billing client and connect
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();

        // The connection is asynchronous, and items are queried only when setup reports OK. On any
        // other result mSKUDetails stays null, so purchases and restores stay disabled; a later
        // disconnect clears it again.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int resultCode) {

                if (resultCode == BillingClient.BillingResponse.OK) {

                    queryItems();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                mSKUDetails = null;
            }
        });
    }

    /**
     * Builds one SKU list from every id in mIProducts and queries them all as subscriptions. An
     * error response leaves mSKUDetails as it was.
     */
    private void queryItems() {

        List<String> skuList = new ArrayList<>();

        for (IProduct product : mIProducts) {

            skuList.add(product.id);
        }

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();

        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                if (responseCode == BillingClient.BillingResponse.OK) {

                    mSKUDetails = skuDetailsList;
                }
            }
        });
    }

    @Override
    public void restorePurchases() {

        run(new Runnable() {
            @Override
            public void run() {

                if (mSKUDetails == null) {

                    return;
                }

                // Marks the coming verification as a restore, so the reply handler skips
                // trackPurchase and saveSub passes true to handlePurchaseComplete.
                mRestoring = true;

                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                // queryPurchases returns the locally cached subscriptions synchronously; passing
                // them to onPurchasesUpdated reuses the same verification path as a fresh
                // purchase.
                onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
            }
        });
    }

    @Override
    public void startPurchase(final String sku) {

        run(new Runnable() {

            @Override
            public void run() {

                if (mSKUDetails == null) {

                    return;
                }

                // Cleared so that a successful verification is tracked as a new purchase. The
                // result of the flow arrives later in onPurchasesUpdated.
                mRestoring = false;

                //setup a billing flow to ask the user to purchase
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSku(sku)
                        .setType(BillingClient.SkuType.SUBS);

                //launch purchase billing flow
                mBillingClient.launchBillingFlow(BillingActivity.this, builder.build());
            }
        });
    }

    //***************************************
    //                                      *
    //            BILLING METHODS           *
    //                                      *
    //***************************************

    @Override
    public void onPurchasesUpdated(int responseCode, final List<Purchase> purchases) {

        // Non-OK codes, including a user cancel, and null or empty lists are ignored without a
        // message. Only the last purchase is verified: with two cached subscriptions, only index 1
        // is sent.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() > 0) {

            verifySubscription(purchases.get(purchases.size() - 1));
        }
    }

    /**
     * Posts the purchase details to the validation server, then checks that the reply has status 1
     * and a checksum that matches one computed locally. It saves the subscription only when both
     * hold, and shows an error dialog with a short code otherwise.
     */
    private void verifySubscription(final Purchase purchase) {

        final String sku = purchase.getSku();
        final String json = purchase.getOriginalJson();
        final String money = purchase.getSignature();

        // Without receipt JSON or a signature, no request is made and the e5 dialog is shown.
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(money)) {

            // POST body built from the Purchase fields; purchaseTime is sent as a string and
            // purchaseState as the number 0.
            JSONObject object = new JSONObject();

            try {

                object.put("packageName", getPackageName());
                object.put("productId", sku);
                object.put("purchaseToken", purchase.getPurchaseToken());
                object.put("developerPayload", "");
                object.put("purchaseTime", "" + purchase.getPurchaseTime());
                object.put("orderId", purchase.getOrderId());
                object.put("purchaseState", 0);

                Log.e("JSON", object.toString());

            } catch (JSONException e) {

                e.printStackTrace();
            }

            // A new request queue is created for each verification.
            RequestQueue mQueue = Volley.newRequestQueue(this, null);

            JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST,

                    "https://iaps.studio-backend.example/AndroidSub",

                    object,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("RESPONSE", response.toString());

                            // These defaults mean invalid: status 0 fails the check below, and
                            // time 0 makes saveSub return without storing anything.
                            String checksum = "";

                            int status = 0;
                            int time = 0;

                            try {

                                status = response.getInt("status");
                                checksum = response.getString("checksum");

                                // timeRemaining is optional. When it is absent, time stays 0, so
                                // even a valid reply stores nothing and handlePurchaseComplete is
                                // not called; trackPurchase still runs for a new purchase.
                                if (response.has("timeRemaining")) {

                                    time = response.getInt("timeRemaining");
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();

                                //a partial response counts as invalid
                                status = 0;
                                checksum = "";
                                time = 0;
                            }

                            // The expected checksum is the lowercase hex SHA-1 of the
                            // R.string.iap_secret resource, followed by the SKU, purchase token
                            // and order id, joined with no separators.
                            String generated = SHA1(getString(R.string.iap_secret) + sku + purchase.getPurchaseToken() + purchase.getOrderId());

                            // The checksum comparison ignores case. A reply with status 1 but a
                            // mismatched checksum shows cksm, and any other status shows invld.
                            if (status == 1 && generated.equalsIgnoreCase(checksum)) {

                                // mSKU must be set before saveSub, which writes mSKU to
                                // preferences and passes it to handlePurchaseComplete.
                                mSKU = sku;
                                saveSub(time);

                                if (!mRestoring) {

                                    trackPurchase(purchase);
                                }

                            } else {

                                if (status == 1) {

                                    showError("Unable to validate purchase! Please contact support for additional help. CODE: cksm");

                                } else {

                                    showError("Unable to validate purchase! Please contact support for additional help. CODE: invld");
                                }
                            }
                        }

                    }, new Response.ErrorListener() {

                // Any Volley failure, such as no network, a timeout or a non-2xx reply, shows the
                // timeout code.
                @Override
                public void onErrorResponse(VolleyError error) {

                    showError("Unable to validate purchase! Please contact support for additional help. CODE: timeout");
                }
            }
            ) {

                // Every request carries an Authorization header taken from the R.string.iap_auth
                // resource.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> headers = new HashMap<>();

                    headers.put("Authorization", getString(R.string.iap_auth));

                    return headers;
                }
            };

            mQueue.add(request);

        } else {

            showError("Unable to validate purchase! Please contact support for additional help. CODE: e5");
        }
    }

    /**
     * Reports a verified new subscription to Kochava, deltaDNA, Facebook and Fabric Answers. It
     * returns before any reporting when the SKU has no entry in mSKUDetails.
     */
    private void trackPurchase(Purchase purchase) {

        String sku = purchase.getSku();

        SkuDetails details = getSkuDetails(sku);

        if (details == null) {

            return;
        }

        // Sent for every SKU that was found, before the excluded-SKU check below.
        Tracker.sendEvent("Subscription Activated", "");

        //this sku is not tracked as a purchase
        if (sku.equalsIgnoreCase("weekly.sub299")) {

            return;
        }

        String prodName = details.getTitle();
        String currencyCode = "USD";

        BigDecimal conv = new BigDecimal(1000000);
        // Play reports prices in micros. For example, 2990000 divided by 1000000 at scale 7,
        // rounding up, gives 2.9900000.
        BigDecimal priceCurrency = new BigDecimal(details.getPriceAmountMicros());

        //shift the decimal over to calculate value
        priceCurrency = priceCurrency.divide(conv, 7, BigDecimal.ROUND_CEILING);

        //create a collection of items purchased
        Product item = new Product<>();
        item.addItem(prodName, "Subscription", 1);

        //pass the collection of items and the cost
        Product productInfo = new Product<>();
        // deltaDNA gets the amount in cents: 2.9900000 × 100 gives 299 after intValue, which drops
        // any fraction. The currency code here is the fixed USD.
        productInfo.setRealCurrency(currencyCode, priceCurrency.multiply(BigDecimal.valueOf(100)).intValue());

        //create a wrapper class for the transaction
        Transaction trans = new Transaction<>("SUBSCRIPTION", "PURCHASE", item, productInfo);

        //assign the receipt details
        String countryCode = "";

        // getLocales exists from API 24 (N), and older versions read the locale field. The country
        // is empty if the locale has none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            countryCode = getResources().getConfiguration().getLocales().get(0).getCountry();

        } else {

            countryCode = getResources().getConfiguration().locale.getCountry();
        }

        // The receipt and signature are attached so deltaDNA can tie the transaction to the Google
        // Play order.
        trans.putParam("paymentCountry", countryCode);
        trans.putParam("productID", sku);
        trans.putParam("transactionReceipt", purchase.getOriginalJson());
        trans.putParam("transactionReceiptSignature", purchase.getSignature());
        trans.putParam("transactionServer", "GOOGLE");

        //send receipt data to delta dna
        DDNA.instance().recordEvent(trans);

        //KOCHAVA TRACKER

        Tracker.Event trackEvent = new Tracker.Event(6);
        trackEvent.setName("Purchase");
        trackEvent.addCustom("currency", "usd");

        //the price comes from the local product table
        trackEvent.addCustom("sum", getBillingProductById(sku).price);
        // Kochava receives the Play receipt and signature along with the sum from
        // getBillingProductById.
        trackEvent.setGooglePlayReceipt(purchase.getOriginalJson(), purchase.getSignature());
        Tracker.sendEvent(trackEvent);

        //FACEBOOK

        Bundle parameters = new Bundle();

        parameters.putString("fb_currency", "USD");
        parameters.putString("fb_content_type", "Subscription");
        parameters.putString("fb_content_id", details.getSku());
        parameters.putString("fb_description", details.getDescription());
        parameters.putString("Title", details.getTitle());

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // Facebook and, below, Answers both get the decimal price with the currency code from
        // SkuDetails.
        logger.logPurchase(priceCurrency, Currency.getInstance(details.getPriceCurrencyCode()), parameters);

        //FABRIC ANSWERS

        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(priceCurrency)
                .putCurrency(Currency.getInstance(details.getPriceCurrencyCode()))
                .putItemName(details.getTitle())
                .putItemType("Subscription")
                .putItemId(details.getSku())
                .putSuccess(true)
        );
    }

    /**
     * Linear, case-insensitive search on the SKU. Returns null when details have not loaded or
     * when no entry matches.
     */
    private SkuDetails getSkuDetails(String sku) {

        if (mSKUDetails == null) {

            return null;
        }

        for (SkuDetails details : mSKUDetails) {

            if (details.getSku().equalsIgnoreCase(sku)) {

                return details;
            }
        }

        return null;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The connection is ended only when the client reports ready; otherwise the field is left
        // set.
        if (mBillingClient != null && mBillingClient.isReady()) {

            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public String getSubscription() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mSKU = preferences.getString("sub", "");

        if (TextUtils.isEmpty(mSKU)) {

            return "";
        }

        // sub_expire holds an expiry in epoch seconds. -1 is the default returned when the key has
        // never been written.
        long expire = preferences.getLong("sub_expire", -1);

        //if we have no expiration, it has never been verified. trust the client
        if (expire == -1) {

            return mSKU;
        }

        //not expired. give subscription
        if (expire >= System.currentTimeMillis() / 1000) {

            // The comparison is in seconds: with expire 1000 and a current time of 999 s, the
            // stored SKU is still returned.
            return mSKU;

        }

        //clear subscription
        SharedPreferences.Editor editor = preferences.edit();

        // Emptying sub makes later calls return at the empty check; the expiry of 0 lies in the
        // past.
        editor.putString("sub", "");
        editor.putLong("sub_expire", 0);

        editor.apply();

        //expired: try to verify again automatically
        restorePurchases();

        //return empty to prompt a refresh/renew when starting scene
        return "";
    }

    /**
     * Stores mSKU with an expiry minutes from now, in epoch seconds; for example, 60 minutes at a
     * current time of 1000 s gives 4600. It then reports the SKU and the restore flag to
     * handlePurchaseComplete.
     */
    void saveSub(int minutes) {

        //sub is over or not restored
        if (minutes < 1) {

            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        long epoch = System.currentTimeMillis() / 1000;

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("sub", mSKU);
        editor.putLong("sub_expire", epoch + (minutes * 60));

        editor.apply();

        handlePurchaseComplete(mSKU, mRestoring);
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the OK button only dismisses the
     * dialog.
     */
    private void showError(final String error) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new AlertDialog.Builder(BillingActivity.this)
                        .setTitle("Unraveled")
                        .setMessage(error)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Hashes the ISO-8859-1 bytes of the text, so characters outside that set become '?'. Any
     * exception yields an empty string, which cannot match a non-empty checksum.
     */
    public static String SHA1(String text) {

        try {

            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            byte[] bytes = text.getBytes("iso-8859-1");

            digest.update(bytes, 0, bytes.length);

            return convertToHex(digest.digest());

        } catch (Exception e) {

            e.printStackTrace();
        }

        return "";
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first, so the 20 bytes of a SHA-1
     * digest give 40 characters; byte 0xAB gives "ab".
     */
    private static String convertToHex(byte[] data) {

        StringBuilder buf = new StringBuilder();

        for (byte aData : data) {

            // The byte is sign-extended before the shift, so the mask is what isolates the high
            // nibble: -1 (0xFF) shifts to a large int, and & 0x0F leaves 15.
            int halfByte = (aData >>> 4) & 0x0F;
            // The do-while body runs twice: first for the high nibble, then for the low nibble.
            int two_halfs = 0;

            do {

                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));

                halfByte = aData & 0x0F;

            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }
}
