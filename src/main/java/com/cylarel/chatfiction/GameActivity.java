/*
 * Base activity that connects the native game to analytics, consent, rewarded video, billing data,
 * deep links and a local recharge alarm. onCreate stores the instance in a static field so that
 * JNIHelper's static calls can reach it. It also configures Kochava with consent and attribution
 * listeners, starts IronSource rewarded video, parses the product list from a raw JSON resource
 * and fetches the advertising id in the background. Calls from native code are mostly wrapped in
 * run(...), and results go back to native code through runOnGLThread, often after a delay posted
 * on mHandler. Store-specific work such as purchases, rating and consent handling is left abstract
 * for subclasses.
 */
package com.cylarel.chatfiction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.ConsentStatusChangeListener;
import com.kochava.base.Tracker;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public abstract class GameActivity extends SocialActivity
{
    // Products parsed from the raw products resource, in file order; filled in onCreate and
    // searched by getBillingProductById.
    protected ArrayList<IProduct> mIProducts = new ArrayList<>();
    // The live instance, set in onCreate and cleared in onDestroy; getActivity returns null
    // outside that span, and every JNIHelper forwarder depends on it being set.
    private static GameActivity mActivity = null;
    // Advertising id, empty until AdIdTask finishes or when none could be read; requestUserData
    // sends NOT_AVAILABLE while it is empty.
    private String mAdId = "";

    public static GameActivity getActivity()
    {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // Intelligent consent management lets Kochava report consent changes to the listener
        // below, which decides whether to ask the player; attribution results go to
        // mAttributionListener.
        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid("KOCHAVA_APP_GUID")
                .setLogLevel(3)
                .setIntelligentConsentManagement(true)
                .setConsentStatusChangeListener(new ConsentStatusChangeListener()
                {
                    @Override
                    public void onConsentStatusChange()
                    {
                        // When consent is already granted or not needed, nothing has to be asked.
                        if (Tracker.isConsentGrantedOrNotRequired()) {
                            // Right here we know we can send the data
                            return;
                        }

                        // Only the consent-required state sends the prompt to native code through
                        // runOnGLThread; any other state is ignored.
                        if (Tracker.isConsentRequired()) {
                            // ask the player for consent through the game
                            runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    JNIHelper.handlePromptConsent();
                                }
                            });
                        }
                    }
                })
                .setAttributionUpdateListener(mAttributionListener));

        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        IronSource.init(this, "IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);

        // load products
        loadBillingProducts();

        // fetch ad id
        new AdIdTask().execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IronSource.onResume(this);

        // Waits 4 seconds after each resume before checking for a stored deep link, such as one
        // saved by NotificationInteractionReceiver when no activity was running.
        openDeepLink(4 * 1000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the static reference means later JNIHelper calls find null until a new instance
        // is created.
        mActivity = null;
    }

    // Only the rewarded callback acts; every other callback in this listener is empty.
    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener()
    {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b)
        {

        }

        @Override
        public void onRewardedVideoAdOpened()
        {

        }

        @Override
        public void onRewardedVideoAdClosed()
        {

        }

        @Override
        public void onRewardedVideoAdStarted()
        {

        }

        @Override
        public void onRewardedVideoAdEnded()
        {

        }

        // Records the view with deltaDNA and Kochava, then tells native code that the video was
        // watched, after 2000 ms on mHandler and then through runOnGLThread.
        @Override
        public void onRewardedVideoAdRewarded(Placement placement)
        {
            DDNA.instance().recordEvent(new Event<>("videoAdView").putParam("videoViewTimestamp", getUTCTimestamp()));
            trackKochavaEvent("Video Ad View");

            // pause for 2 sec
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            JNIHelper.handleWatchVideoCompleted();
                        }
                    });
                }
            }, 2000);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
        {

        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement)
        {

        }
    };

    // Shows a rewarded video; the outcome reaches native code only through mRewardedVideoListener,
    // by way of handleWatchVideoCompleted.
    public void watchVideo()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                IronSource.showRewardedVideo();
            }
        });
    }

    // Looks up the advertising id off the main thread because the lookup blocks; any exception
    // yields an empty string, so mAdId stays empty.
    private class AdIdTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            try {
                return AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.this).getId();
            } catch (Exception e) {
                // no ad id available
            }
            return "";
        }

        @Override
        protected void onPostExecute(String adId)
        {
            // onPostExecute runs on the main thread, so mAdId is written there.
            mAdId = adId;
        }
    }

    // Reads the whole raw products file and parses it as a JSON array of objects with productId,
    // kind, type and price. It returns false on any read or parse error, and products parsed
    // before the error stay in mIProducts.
    private boolean loadBillingProducts()
    {
        try {
            //Read JSON File
            InputStream input = getResources().openRawResource(R.raw.products);
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            String json = new String(buffer, "UTF-8");

            //Create root json array
            JSONArray jsonProducts = new JSONArray(json);

            for (int i = 0, count = jsonProducts.length(); i < count; i++) {
                JSONObject jsonProduct = jsonProducts.getJSONObject(i);

                // The index is 1-based by position; for example, the third entry in the file gets
                // index 3.
                mIProducts.add(new IProduct(i + 1,
                        jsonProduct.getString("productId"),
                        jsonProduct.getString("kind"),
                        jsonProduct.getString("type"),
                        jsonProduct.getDouble("price")));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    // Linear search that matches ids ignoring case, so "Gems" finds "gems"; it returns the first
    // match, or null when nothing matches or the list is empty.
    protected IProduct getBillingProductById(String theId)
    {
        for (IProduct product : mIProducts) {
            if (product.id.equalsIgnoreCase(theId)) {
                return product;
            }
        }
        return null;
    }


    public abstract void startPurchase(String sku);

    public abstract void restorePurchases();

    public abstract String getSubscription();

    // Reports a purchase result to native code after 500 ms, posted on mHandler and then handed to
    // runOnGLThread; sku and purchase pass through unchanged.
    protected void handlePurchaseComplete(final String sku, final boolean purchase)
    {

        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JNIHelper.handlePurchaseComplete(sku, purchase);
                    }
                });
            }
        }, 500);
    }

    public abstract void rateApp();

    public abstract void moreApps();

    public abstract void handleUserConsent(int granted);

    // Checks the pendingDeepLink preference after delay milliseconds; a non-empty link is passed
    // on and then cleared so that it is handled once. Calls from onResume (4000 ms) and
    // NotificationInteractionReceiver (1000 ms) share this key, so whichever runs first consumes
    // the link and the other finds it empty.
    public void openDeepLink(long delay)
    {
        // deep link
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameActivity.this.getApplicationContext());
                String pendingDeepLink = prefs.getString("pendingDeepLink", "");

                if (!TextUtils.isEmpty(pendingDeepLink)) {
                    passDeepLink(pendingDeepLink);
                    prefs.edit().putString("pendingDeepLink", "").apply();
                }
            }
        }, delay);
    }

    // Uses the same receiver class and request code 1 as registerRechargeNotification, so both
    // build matching PendingIntents and cancel removes that alarm.
    public void clearRechargeNotification()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                Intent notificationIntent = new Intent(GameActivity.this, RechargeReceiver.class);
                notificationIntent.putExtra("id", "recharge");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(GameActivity.this, 1, notificationIntent, 0);

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                alarmManager.cancel(pendingIntent);
            }
        });
    }

    // Schedules one RechargeReceiver broadcast delayInSecs from now, after posting a cancel of any
    // earlier one. Fractions are cut to whole milliseconds: 90.5 s becomes 90500 ms, and 0.0004 s
    // becomes 0.
    public void registerRechargeNotification(float delayInSecs)
    {
        clearRechargeNotification();

        run(new Runnable()
        {
            @Override
            public void run()
            {
                // Set the alarm here.
                int delayMillis = (int) (delayInSecs * 1000);

                Intent notificationIntent = new Intent(GameActivity.this, RechargeReceiver.class);
                notificationIntent.putExtra("id", "recharge");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(GameActivity.this, 1, notificationIntent, 0);

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                // ELAPSED_REALTIME counts from boot, including sleep, but does not wake the
                // device, so the broadcast may arrive only once the device next wakes.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
            }
        });
    }

    // Logs an event to Facebook App Events and Crashlytics Answers; parameters is an optional JSON
    // object string, and when it is empty or null the event has no attributes. Each value's
    // runtime type picks the call: {"level":3,"coins":1.5,"name":"a","won":true} gives an int, a
    // double, a string and a boolean, with the boolean sent to Answers as 1 or 0. Values of other
    // types, such as nested objects or arrays, are skipped. Invalid JSON drops the whole event
    // after the error is printed.
    public void trackEvent(final String eventName, final String parameters)
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(GameActivity.this);
                    CustomEvent event = new CustomEvent(eventName);

                    if (TextUtils.isEmpty(parameters)) {
                        logger.logEvent(eventName);
                        Answers.getInstance().logCustom(event);
                    } else {
                        JSONObject jsonParams = new JSONObject(parameters);
                        Iterator<?> keys = jsonParams.keys();
                        Bundle bundle = new Bundle();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            Class<?> theClass = jsonParams.get(key).getClass();

                            if (theClass == String.class) {
                                event.putCustomAttribute(key, jsonParams.getString(key));
                                bundle.putString(key, jsonParams.getString(key));
                            } else if (theClass == Integer.class) {
                                event.putCustomAttribute(key, jsonParams.getInt(key));
                                bundle.putInt(key, jsonParams.getInt(key));
                            } else if (theClass == Double.class) {
                                event.putCustomAttribute(key, jsonParams.getDouble(key));
                                bundle.putDouble(key, jsonParams.getDouble(key));
                            } else if (theClass == Boolean.class) {
                                event.putCustomAttribute(key, jsonParams.getBoolean(key) ? 1 : 0);
                                bundle.putBoolean(key, jsonParams.getBoolean(key));
                            }
                        }

                        logger.logEvent(eventName, bundle);
                        Answers.getInstance().logCustom(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Starts an ACTION_VIEW intent for a data request page, with the Kochava, deltaDNA,
    // advertising and Facebook ids plus the package and OS as query parameters. Each missing id is
    // sent as NOT_AVAILABLE, and so is the advertising id when this runs before AdIdTask has
    // finished.
    public void requestUserData()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                String kochavaId = Tracker.getDeviceId();
                String ddnaId = DDNA.instance().getUserId();
                String idfa = TextUtils.isEmpty(mAdId) ? "NOT_AVAILABLE" : mAdId;
                String fbId = AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : "NOT_AVAILABLE";

                String appDetail = "kochavaid=" + (TextUtils.isEmpty(kochavaId) ? "NOT_AVAILABLE" : kochavaId)
                        + "&ddnaid=" + (TextUtils.isEmpty(ddnaId) ? "NOT_AVAILABLE" : ddnaId)
                        + "&idfa=" + idfa
                        + "&fbid=" + fbId
                        + "&package=" + getPackageName()
                        + "&os=ANDROID"
                ;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://datarequest.studio.example/?" + appDetail));
                startActivity(intent);
            }
        });

    }

    // Sends a Kochava event with a name only; it is used for rewarded video views and by
    // JNIHelper.kochavaEvent.
    public void trackKochavaEvent(final String event)
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                Tracker.sendEvent(new Tracker.Event(event));
            }
        });
    }

    // Turns the Kochava attribution JSON into a deltaDNA kochavaAttribution event. network,
    // tracker and ko_click_id map to acquisitionChannel, kvAttrAdID and kvAttrClickID, each set to
    // "nil" when absent.
    private AttributionUpdateListener mAttributionListener = new AttributionUpdateListener()
    {
        @Override
        public void onAttributionUpdated(@NonNull String attribution)
        {
            // An empty attribution string records no event.
            if (TextUtils.isEmpty(attribution))
                return;

            try {

                JSONObject o = new JSONObject(attribution);

                Event<? extends Event<?>> evt = new Event<>("kochavaAttribution");
                evt.putParam("acquisitionChannel", o.has("network") ? o.getString("network") : "nil")
                        .putParam("kvAttrAdID", o.has("tracker") ? o.getString("tracker") : "nil")
                        .putParam("kvAttrClickID", o.has("ko_click_id") ? o.getString("ko_click_id") : "nil");

                if (o.has("date")) {
                    // Added only when date is present; Timestamp.valueOf expects the form
                    // yyyy-[m]m-[d]d hh:mm:ss[.f...].
                    evt.putParam("kvAttrTimestamp", Timestamp.valueOf(o.getString("date")));
                }

                DDNA.instance().recordEvent(evt);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
