// Stand-in for the deltaDNA notifications SDK's info on an opened notification.
package com.deltadna.android.sdk.notifications;

public class NotificationInfo
{
    public final PushMessage message;

    NotificationInfo(PushMessage message)
    {
        this.message = message;
    }
}
