// Stand-in for the deltaDNA notifications SDK's push service: it posts each push as built by the
// factory, with a content intent that broadcasts the "opened" event.
package com.deltadna.android.sdk.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * Unlike the SDK's service, which Firebase Cloud Messaging feeds, this one extends a plain
 * Service, so pushes arrive only through direct onMessageReceived calls.
 */
public class NotificationListenerService extends Service
{
    private static int lastId = 0;

    public void onMessageReceived(RemoteMessage message)
    {
        int id = ++lastId;
        Intent opened = new Intent(EventReceiver.ACTION_OPENED)
                .setPackage(getPackageName())
                .putExtra(EventReceiver.EXTRA_DATA, new HashMap<>(message.getData()));

        NotificationCompat.Builder builder = createFactory(this)
                .configure(new NotificationCompat.Builder(this), new PushMessage(this, message.getData()))
                .setContentIntent(PendingIntent.getBroadcast(this, id, opened, PendingIntent.FLAG_UPDATE_CURRENT));

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    protected NotificationFactory createFactory(Context context)
    {
        return new NotificationFactory(context);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
