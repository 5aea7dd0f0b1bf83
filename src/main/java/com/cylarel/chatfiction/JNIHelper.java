/*
 * Static bridge between the native game and Java. The plain static methods forward to the current
 * GameActivity, and the native methods are implemented in native code and called from Java to
 * report results back. Each forwarding method needs a GameActivity that has been created and not
 * yet destroyed, because getActivity is dereferenced directly. Purchases, consent, analytics,
 * sharing and notifications all pass through here unchanged.
 */
package com.cylarel.chatfiction;

@SuppressWarnings("unused")
public class JNIHelper
{
    public static void kochavaEvent(String eventName)
    {
        GameActivity.getActivity().trackKochavaEvent(eventName);
    }

    /**
     * Returns the country of the activity's configuration locale, such as "US"; it can be empty
     * when the locale has no country.
     */
    public static String getCountryCode()
    {
        return GameActivity.getActivity().getResources().getConfiguration().locale.getCountry();
    }

    public static void requestUserData()
    {
        GameActivity.getActivity().requestUserData();
    }

    public static void notifyConsent(int granted)
    {
        GameActivity.getActivity().handleUserConsent(granted);
    }

    public static void registerRechargeNotification(float delayInSeconds)
    {
        GameActivity.getActivity().registerRechargeNotification(delayInSeconds);
    }

    public static void clearRechargeNotification()
    {
        GameActivity.getActivity().clearRechargeNotification();
    }

    public static int getPlatform()
    {
        // 2 for the Google Play build, 3 otherwise
        return BuildConfig.FLAVOR.equalsIgnoreCase("gplay") ? 2 : 3;
    }


    public static void startPurchase(String identifier)
    {
        GameActivity.getActivity().startPurchase(identifier);
    }

    public static void inviteFriends()
    {
        GameActivity.getActivity().inviteFriends();
    }

    public static void restorePurchases()
    {
        GameActivity.getActivity().restorePurchases();
    }

    public static void rateApp()
    {
        GameActivity.getActivity().rateApp();
    }

    public static void share(String post)
    {
        GameActivity.getActivity().share(post);
    }

    public static void moreApps()
    {
        GameActivity.getActivity().moreApps();
    }

    public static void watchVideo()
    {
        GameActivity.getActivity().watchVideo();
    }

    public static void sendFeedback(String feedback)
    {
        GameActivity.getActivity().sendFeedback(feedback);
    }

    public static void trackEvent(String eventName, String params)
    {
        GameActivity.getActivity().trackEvent(eventName, params);
    }

    /**
     * Sends the same name and JSON params first through trackEventDDNA and then through
     * trackEvent, so one call reaches both sets of analytics.
     */
    public static void trackEventDDNA(String eventName, String params)
    {
        GameActivity.getActivity().trackEventDDNA(eventName, params);

        // log DDNA events on FB
        GameActivity.getActivity().trackEvent(eventName, params);
    }

    public static void engagementWithDecisionPoint(String decisionPoint, String engagement)
    {
        GameActivity.getActivity().engagementWithDecisionPoint(decisionPoint, engagement);
    }

    public static void shareEmail()
    {
        GameActivity.getActivity().shareEmail();
    }

    public static void shareSMS()
    {
        GameActivity.getActivity().shareSMS();
    }

    public static void shareFacebook()
    {
        GameActivity.getActivity().shareFacebook();
    }

    public static String getSubscription()
    {
        return GameActivity.getActivity().getSubscription();
    }

    /**
     * Called from Java to report results: for example, handlePromptConsent comes from the Kochava
     * consent listener and handlePurchaseComplete from GameActivity.handlePurchaseComplete.
     */
    public static native void handleGameParameterChanged(String decisionPoint, String parameters);

    public static native void handlePromptConsent();

    public static native void handlePurchaseComplete(String pid, boolean isSuccessful);

    public static native void handleWatchVideoCompleted();

    public static native void handleDDNADeepLink(String deepLink);

    public static native void handleDDNAImageMessageAction(String deepLink);

    public static native void handleDDNATextMessage(String title, String body);
}
