// Stand-in for the deltaDNA notifications SDK's notification factory.
package com.deltadna.android.sdk.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationFactory
{
    protected final Context context;

    public NotificationFactory(Context context)
    {
        this.context = context;
    }

    // Creates the default channel (Android 8 and up).
    protected NotificationChannel getChannel()
    {
        NotificationChannel channel = new NotificationChannel("com.deltadna.default", "Notifications",
                NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        return channel;
    }

    public NotificationCompat.Builder configure(NotificationCompat.Builder builder, PushMessage message)
    {
        return builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.title)
                .setContentText(message.message)
                .setAutoCancel(true);
    }
}
