// Stand-in for the Facebook SDK's app events logger (ad measurement is not rebuilt): it logs.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger
{
    private static final String TAG = "Facebook";

    /**
     * Drops the context; the Facebook SDK's logger uses it for the app.
     */
    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName)
    {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters)
    {
        Log.i(TAG, "logPurchase " + amount + " " + currency + " " + parameters);
    }
}
