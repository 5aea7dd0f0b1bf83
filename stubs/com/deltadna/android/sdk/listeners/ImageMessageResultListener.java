// Stand-in for the deltaDNA SDK's image message result callback.
package com.deltadna.android.sdk.listeners;

public interface ImageMessageResultListener
{
    void onAction(String value, String assetId);

    void onLink(String value, String assetId);

    void onCancelled();
}
