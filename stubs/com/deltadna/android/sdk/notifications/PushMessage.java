// Stand-in for the deltaDNA notifications SDK's push message, built from a push's data.
package com.deltadna.android.sdk.notifications;

import android.content.Context;

import java.util.Map;

public class PushMessage
{
    public final String title;
    public final String message;
    public final Map<String, String> data;

    PushMessage(Context context, Map<String, String> data)
    {
        this.title = data.containsKey("title") ? data.get("title")
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        this.message = data.get("alert");
        this.data = data;
    }
}
