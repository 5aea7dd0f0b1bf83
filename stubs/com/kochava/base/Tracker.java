// Stand-in for the Kochava attribution SDK (the service is not rebuilt): it keeps the
// configuration, manages consent and logs events. With no attribution server, the attribution
// listener is only kept.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker
{
    private static final String TAG = "Kochava";

    private static Configuration configuration;
    private static Boolean consentGranted;
    private static String deviceId;

    public static void configure(final Configuration config)
    {
        configuration = config;
        consentGranted = null;
        if (config.consentListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    config.consentListener.onConsentStatusChange();
                }
            });
        }
    }

    public static void setConsentGranted(boolean granted)
    {
        consentGranted = granted;
        Log.i(TAG, "setConsentGranted " + granted);
    }

    // Consent counts as required, under intelligent consent management, until it is set.
    public static boolean isConsentRequired()
    {
        return configuration != null && configuration.intelligentConsentManagement && consentGranted == null;
    }

    public static boolean isConsentGrantedOrNotRequired()
    {
        return Boolean.TRUE.equals(consentGranted) || !isConsentRequired();
    }

    public static String getDeviceId()
    {
        // Kept only in memory, so each launch gets a new id; the Kochava SDK keeps its device id
        // across launches.
        if (deviceId == null) {
            deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }

    public static void sendEvent(Event event)
    {
        Log.i(TAG, "sendEvent " + event.name + " " + event.custom);
    }

    public static void sendEvent(String name, String data)
    {
        Log.i(TAG, "sendEvent " + name + " " + data);
    }

    public static class Configuration
    {
        private boolean intelligentConsentManagement;
        private ConsentStatusChangeListener consentListener;
        private AttributionUpdateListener attributionListener;

        public Configuration(Context context)
        {
        }

        /**
         * Drops the app GUID; the Kochava SDK needs it to tell which app the events belong to.
         */
        public Configuration setAppGuid(String appGuid)
        {
            return this;
        }

        public Configuration setLogLevel(int logLevel)
        {
            return this;
        }

        public Configuration setIntelligentConsentManagement(boolean enabled)
        {
            this.intelligentConsentManagement = enabled;
            return this;
        }

        public Configuration setConsentStatusChangeListener(ConsentStatusChangeListener listener)
        {
            this.consentListener = listener;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener)
        {
            this.attributionListener = listener;
            return this;
        }
    }

    public static class Event
    {
        private String name;
        private final JSONObject custom = new JSONObject();

        public Event(String name)
        {
            this.name = name;
        }

        /**
         * The type number itself becomes the name here; the Kochava SDK gives each standard type
         * its own event name.
         */
        public Event(int standardType)
        {
            this.name = String.valueOf(standardType);
        }

        public Event setName(String name)
        {
            this.name = name;
            return this;
        }

        public Event addCustom(String key, String value)
        {
            return put(key, value);
        }

        public Event addCustom(String key, double value)
        {
            return put(key, value);
        }

        public Event setGooglePlayReceipt(String data, String signature)
        {
            return put("receipt", data).put("signature", signature);
        }

        private Event put(String key, Object value)
        {
            try {
                custom.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
