/*
 * Controls how deltaDNA push messages appear. On Android 8.0 and later, the notification joins the
 * channel supplied by the base NotificationFactory. Every notification gets the status icon, the
 * launcher icon as its large image, the default notification sound, the push title and text, and
 * dismisses itself when tapped.
 */
package com.cylarel.chatfiction;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.deltadna.android.sdk.notifications.NotificationFactory;
import com.deltadna.android.sdk.notifications.PushMessage;

public class CustomNotificationFactory extends NotificationFactory {

    public CustomNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public NotificationCompat.Builder configure(NotificationCompat.Builder builder, PushMessage message) {

        // From API 26, a notification posted without a channel is not shown, so the channel id is
        // set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //built in channel in library
            builder.setChannelId(getChannel().getId());
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return builder.setSmallIcon(R.drawable.ic_stat)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                        R.mipmap.ic_launcher)) // large icon
                .setSound(soundUri)
                .setContentTitle(message.title)
                .setContentText(message.message)
                .setAutoCancel(true);
    }
}
