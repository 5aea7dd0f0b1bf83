// Stand-in for Fabric Answers analytics: the kit given to Fabric; it logs.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Answers
{
    private static final String TAG = "Answers";

    public static Answers getInstance()
    {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event)
    {
        Log.i(TAG, "logCustom " + event.name + " " + event.attributes);
    }

    public void logPurchase(PurchaseEvent event)
    {
        Log.i(TAG, "logPurchase " + event.attributes);
    }
}
