// Stand-in for Play Billing's connection callback.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(int resultCode);

    void onBillingServiceDisconnected();
}
