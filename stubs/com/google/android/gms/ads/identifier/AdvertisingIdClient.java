// Stand-in for Google Play services' advertising id client (the ad service is not rebuilt): the
// id is a random one, made once.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient
{
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context)
    {
        return INFO;
    }

    public static class Info
    {
        private final String id;

        private Info(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }
}
