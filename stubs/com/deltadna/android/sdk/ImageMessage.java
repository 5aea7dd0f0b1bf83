// Stand-in for the deltaDNA SDK's image message: made only from an answer with an "image" object;
// showing it starts ImageMessageActivity for a result.
package com.deltadna.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class ImageMessage
{
    public static ImageMessage create(Engagement engagement)
    {
        return engagement.getJson().optJSONObject("image") != null ? new ImageMessage() : null;
    }

    public void prepare(PrepareListener listener)
    {
        listener.onPrepared(this);
    }

    public void show(Activity activity, int requestCode)
    {
        activity.startActivityForResult(new Intent(activity, ImageMessageActivity.class), requestCode);
    }

    public interface PrepareListener
    {
        void onPrepared(ImageMessage message);

        void onError(Throwable e);
    }
}
