// Stand-in for the deltaDNA notifications SDK's event receiver: a "registered" broadcast becomes
// onRegistered, an "opened" one onNotificationOpened.
package com.deltadna.android.sdk.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class EventReceiver extends BroadcastReceiver
{
    static final String ACTION_REGISTERED = "com.deltadna.android.sdk.notifications.REGISTERED";
    static final String ACTION_OPENED = "com.deltadna.android.sdk.notifications.NOTIFICATION_OPENED";
    static final String EXTRA_ID = "registrationId";
    static final String EXTRA_DATA = "data";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent)
    {
        if (ACTION_REGISTERED.equals(intent.getAction())) {
            onRegistered(context, intent.getStringExtra(EXTRA_ID));
        } else if (ACTION_OPENED.equals(intent.getAction())) {
            Map<String, String> data = (Map<String, String>) intent.getSerializableExtra(EXTRA_DATA);
            onNotificationOpened(context, new NotificationInfo(new PushMessage(context, data)));
        }
    }

    protected void onRegistered(Context context, String registrationId)
    {
        Log.i("DDNANotifications", "onRegistered " + registrationId);
    }

    protected void onNotificationOpened(Context context, NotificationInfo info)
    {
    }
}
