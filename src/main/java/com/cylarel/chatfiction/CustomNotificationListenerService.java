/*
 * Receives deltaDNA push messages through the library's NotificationListenerService and, through
 * createFactory, has CustomNotificationFactory build them. onMessageReceived only delegates to the
 * base class.
 */
package com.cylarel.chatfiction;

import android.content.Context;

import com.deltadna.android.sdk.notifications.NotificationFactory;
import com.deltadna.android.sdk.notifications.NotificationListenerService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomNotificationListenerService extends NotificationListenerService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
    }

    @Override
    protected NotificationFactory createFactory(Context context) {

        return new CustomNotificationFactory(context);
    }
}
