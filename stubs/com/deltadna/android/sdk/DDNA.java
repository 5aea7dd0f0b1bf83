// Stand-in for the deltaDNA analytics and engagement SDK: logs events; with no Engage server
// here, an engagement is answered with the parameters that were sent.
package com.deltadna.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.deltadna.android.sdk.listeners.EngageListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DDNA
{
    private static final String TAG = "DDNA";
    private static final DDNA INSTANCE = new DDNA();

    private Configuration configuration;
    private String userId;

    public static void initialise(Configuration configuration)
    {
        INSTANCE.configuration = configuration;
    }

    public static DDNA instance()
    {
        return INSTANCE;
    }

    public void startSdk()
    {
        Log.i(TAG, "startSdk " + configuration.environmentKey + " clientVersion=" + configuration.clientVersion);
    }

    public void stopSdk()
    {
        Log.i(TAG, "stopSdk");
    }

    public void recordEvent(Event event)
    {
        Log.i(TAG, "recordEvent " + event.name + " " + event.params);
    }

    public String getUserId()
    {
        // Kept only in memory, so each launch gets a new id; the deltaDNA SDK stores it across
        // launches.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
        return userId;
    }

    public <E extends Engagement> void requestEngagement(final E engagement, final EngageListener<E> listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject response = new JSONObject();
                try {
                    if (engagement.params.length() > 0) {
                        response.put("parameters", engagement.params);
                    }
                } catch (JSONException e) {
                    listener.onError(e);
                    return;
                }
                engagement.setResponse(response);
                listener.onCompleted(engagement);
            }
        });
    }

    public static class Configuration
    {
        final String environmentKey;
        String clientVersion;

        /**
         * Drops the application and both URLs; the deltaDNA SDK sends events to collectUrl and
         * engagements to engageUrl.
         */
        public Configuration(Application application, String environmentKey, String collectUrl, String engageUrl)
        {
            this.environmentKey = environmentKey;
        }

        public Configuration clientVersion(String clientVersion)
        {
            this.clientVersion = clientVersion;
            return this;
        }
    }
}
