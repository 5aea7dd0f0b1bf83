/*
 * Receives deltaDNA push notification events and, when an opened notification carries a link,
 * stores it for GameActivity to handle as a deep link.
 */
package com.cylarel.chatfiction;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.notifications.EventReceiver;
import com.deltadna.android.sdk.notifications.NotificationInfo;

public class NotificationInteractionReceiver extends EventReceiver
{
    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        super.onRegistered(context, registrationId);
    }

    @Override
    protected void onNotificationOpened(Context context, NotificationInfo info)
    {
        super.onNotificationOpened(context, info);

        GameActivity activity = GameActivity.getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The link is saved before the activity check, so it survives when none is running and is
        // picked up later by onResume's openDeepLink; a running activity checks after 1 second.
        // The notificationOpened event is recorded only for notifications that carry a link.
        if(info.message.data.containsKey("link"))
        {
            String deepLink = info.message.data.get("link");
            prefs.edit().putString("pendingDeepLink", deepLink).apply();

            if (activity != null) {
                activity.openDeepLink(1000);
            }

            DDNA.instance().recordEvent(new Event<>("notificationOpened")
                    .putParam("notificationName", info.message.title));
        }
    }
}
