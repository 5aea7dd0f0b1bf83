/*
 * Shows the battery-recharged notification when the alarm set by
 * GameActivity.registerRechargeNotification fires; tapping it opens PlatformActivity.
 */
package com.cylarel.chatfiction;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class RechargeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker("Your Battery is fully recharged! Come back now & finish your story!");
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText("Your Battery is fully recharged! Come back now & finish your story!");
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        // Auto-cancel removes the notification once it is tapped, and only-alert-once keeps an
        // update to it from sounding again.
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setSmallIcon(R.drawable.ic_stat_battery);

        // FLAG_UPDATE_CURRENT reuses the single PendingIntent for request code 0 and refreshes its
        // extras instead of creating another.
        builder.setContentIntent(PendingIntent.getActivity(context, 0,
                new Intent(context, PlatformActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 1, a new recharge notification replaces any that is still shown
        // instead of stacking.
        manager.notify(1, builder.build());
    }
}
