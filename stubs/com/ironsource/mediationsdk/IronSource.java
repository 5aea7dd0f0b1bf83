// Stand-in for the ironSource ad SDK (the ad service is not rebuilt): once initialised for
// rewarded video, a video "plays" at once and the listener hears it through to the reward.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public class IronSource
{
    private static final String TAG = "IronSource";

    private static RewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoReady;

    public enum AD_UNIT
    {
        REWARDED_VIDEO
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
    {
        // Availability is only set here and never reported; the ironSource SDK tells the listener
        // through onRewardedVideoAvailabilityChanged.
        rewardedVideoReady = Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO);
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        rewardedVideoListener = listener;
    }

    /**
     * Empty here; the ironSource SDK passes resume and pause on to its ad networks.
     */
    public static void onResume(Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void setConsent(boolean consent)
    {
        Log.i(TAG, "setConsent " + consent);
    }

    public static void showRewardedVideo()
    {
        final RewardedVideoListener listener = rewardedVideoListener;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!rewardedVideoReady) {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                listener.onRewardedVideoAdEnded();
                listener.onRewardedVideoAdRewarded(new Placement());
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
