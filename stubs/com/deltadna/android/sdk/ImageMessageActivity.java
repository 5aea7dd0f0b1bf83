// Stand-in for the deltaDNA SDK's image message screen: it finishes at once, cancelled. A RESULT_OK
// intent with an action ("action" or "link"), its value and asset id is handed to the listener.
package com.deltadna.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.deltadna.android.sdk.listeners.ImageMessageResultListener;

public class ImageMessageActivity extends Activity
{
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_ASSET_ID = "assetId";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    public static void handleResult(int resultCode, Intent data, ImageMessageResultListener listener)
    {
        if (resultCode != RESULT_OK || data == null || !data.hasExtra(EXTRA_ACTION) || !data.hasExtra(EXTRA_VALUE)) {
            listener.onCancelled();
        } else if ("link".equals(data.getStringExtra(EXTRA_ACTION))) {
            listener.onLink(data.getStringExtra(EXTRA_VALUE), data.getStringExtra(EXTRA_ASSET_ID));
        } else {
            listener.onAction(data.getStringExtra(EXTRA_VALUE), data.getStringExtra(EXTRA_ASSET_ID));
        }
    }
}
