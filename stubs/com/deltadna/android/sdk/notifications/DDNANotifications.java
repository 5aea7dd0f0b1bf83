// Stand-in for the deltaDNA notifications SDK's registration: it makes a registration id and
// sends the "registered" broadcast.
package com.deltadna.android.sdk.notifications;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class DDNANotifications
{
    public static void register(Context context)
    {
        context.sendBroadcast(new Intent(EventReceiver.ACTION_REGISTERED)
                .setPackage(context.getPackageName())
                .putExtra(EventReceiver.EXTRA_ID, UUID.randomUUID().toString()));
    }
}
