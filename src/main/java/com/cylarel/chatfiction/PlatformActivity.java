/*
 * Google Play implementations of the abstract GameActivity methods for rating, more apps and
 * consent, plus deltaDNA notification registration on create. Consent goes to both Kochava and
 * IronSource.
 */
package com.cylarel.chatfiction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.deltadna.android.sdk.notifications.DDNANotifications;
import com.ironsource.mediationsdk.IronSource;
import com.kochava.base.Tracker;

@SuppressWarnings("unused")
public class PlatformActivity extends BillingActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DDNANotifications.register(this);
    }

    @Override
    public void rateApp()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                // The market URI needs an app that handles it; if none does, startActivity throws
                // and the exception is only printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void moreApps()
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void handleUserConsent(final int granted)
    {
        run(new Runnable()
        {
            @Override
            public void run()
            {
                // Only 1 counts as granted; any other value, such as 0 or -1, withdraws consent
                // for both Kochava and IronSource.
                if (granted == 1) {
                    Tracker.setConsentGranted(true);
                    IronSource.setConsent(true);
                } else {
                    Tracker.setConsentGranted(false);
                    IronSource.setConsent(false);
                }
            }
        });
    }
}
