/*
 * Drives each entry point of PlatformActivity the way JNIHelper, the system or a library callback
 * would. The effects are then read from logs under tags such as DDNA, Kochava, Facebook and
 * Answers, from calls recorded by ShadowJNIHelper, and from default SharedPreferences, dialogs,
 * alarms, notifications and started activities. Delays are pinned by idling to one millisecond
 * before a deadline, checking that nothing arrived, then idling one more. Purchases depend on the
 * billing client's paid switch: unpaid, the flow is cancelled; paid, the purchase JSON is logged
 * and validation ends in the REFUSED alert.
 */
package com.cylarel.chatfiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.ImageMessageActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's entry points beside the start and sharing, each started where the host or the native
 * game starts it.
 */
public class EntryPointsTest extends AppTest
{
    /**
     * The alert text expected when validation refuses a paid purchase or a restored one.
     */
    private static final String REFUSED = "Unable to validate purchase! Please contact support for additional help. CODE: timeout";

    private SharedPreferences prefs()
    {
        // Uses the application context's default preferences, where the activity keeps sub,
        // sub_expire and pendingDeepLink.
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    @Test
    public void onlyOneGrantsConsent()
    {
        launch();
        // Granting and then withdrawing consent must reach both Kochava and IronSource as true,
        // then false, in that order, once the looper runs.
        JNIHelper.notifyConsent(1);
        JNIHelper.notifyConsent(0);
        idle(0);

        assertEquals(Arrays.asList("setConsentGranted true", "setConsentGranted false"), logs("Kochava", "setConsentGranted"));
        assertEquals(Arrays.asList("setConsent true", "setConsent false"), logs("IronSource", "setConsent"));
    }

    // The test plays Kochava's attribution server.
    @Test
    public void attributionBecomesDDNAEvent() throws Exception
    {
        launch();
        // The listener the activity gave Kochava's Tracker is pulled from its static configuration
        // by reflection, so the test can call it directly.
        Object configuration = ReflectionHelpers.getStaticField(Tracker.class, "configuration");
        AttributionUpdateListener listener = ReflectionHelpers.getField(configuration, "attributionListener");

        // An empty attribution string must record no DDNA event.
        listener.onAttributionUpdated("");
        assertTrue(logs("DDNA", "recordEvent kochavaAttribution").isEmpty());

        // The network becomes acquisitionChannel and the tracker becomes kvAttrAdID. The absent
        // click id becomes "nil", and the date gains a ".0" fraction.
        listener.onAttributionUpdated("{\"network\":\"AdNet\",\"tracker\":\"kt42\",\"date\":\"2026-03-04 05:06:07\"}");
        JSONObject event = ddnaEvent("kochavaAttribution");
        assertEquals("AdNet", event.getString("acquisitionChannel"));
        assertEquals("kt42", event.getString("kvAttrAdID"));
        assertEquals("nil", event.getString("kvAttrClickID"));
        assertEquals("2026-03-04 05:06:07.0", event.getString("kvAttrTimestamp"));
    }

    @Test
    public void eventsReachFacebookAnswersDDNAAndKochava() throws Exception
    {
        launch();
        // 5000000000 is beyond int range. Facebook must keep the string, int, double and boolean
        // params and drop "big"; Answers drops it too and logs true as 1.
        JNIHelper.trackEvent("chapterEnd", "{\"story\":\"Lost\",\"chapter\":3,\"score\":1.5,\"won\":true,\"big\":5000000000}");
        // trackEventDDNA reaches DDNA and also Facebook and Answers, each once.
        JNIHelper.trackEventDDNA("choice", "{\"option\":2}");
        // Only kochavaEvent reaches Kochava: its sendEvent log holds just Tutorial Complete, with
        // empty params.
        JNIHelper.kochavaEvent("Tutorial Complete");
        idle(0);

        String facebook = logs("Facebook", "logEvent chapterEnd").get(0);
        for (String kept : Arrays.asList("story=Lost", "chapter=3", "score=1.5", "won=true")) {
            assertTrue(facebook, facebook.contains(kept));
        }
        assertTrue(facebook, !facebook.contains("big"));
        assertEquals(Arrays.asList("logCustom chapterEnd {story=Lost, chapter=3, score=1.5, won=1}", "logCustom choice {option=2}"),
                logs("Answers", "logCustom"));

        assertEquals(2, ddnaEvent("choice").getInt("option"));
        assertEquals(1, logs("Facebook", "logEvent choice").size());
        assertEquals(Collections.singletonList("sendEvent Tutorial Complete {}"), logs("Kochava", "sendEvent"));
    }

    // Empty params log the bare name, malformed ones log nothing.
    @Test
    public void eventParamsEmptyOrMalformed()
    {
        launch();
        // Answers likewise gets {} for the empty params and nothing for the malformed ones.
        JNIHelper.trackEvent("menuOpened", "");
        JNIHelper.trackEvent("broken", "{story:");
        idle(0);

        assertEquals(Collections.singletonList("logEvent menuOpened"), logs("Facebook", "logEvent"));
        assertEquals(Collections.singletonList("logCustom menuOpened {}"), logs("Answers", "logCustom"));
    }

    // The answer's parameters, then an image message's results as the system hands them back.
    @Test
    public void engagementAndImageMessageResults()
    {
        launch();
        // The decision point's answer is handed to the game unchanged, as the raw JSON string.
        JNIHelper.engagementWithDecisionPoint("storyStart", "{\"chapter\":4}");
        idle(0);
        assertEquals(Collections.singletonList("handleGameParameterChanged(storyStart, {\"chapter\":4})"),
                calls("handleGameParameterChanged"));

        // A cancelled result with null data must reach the game as nothing; the OK action result
        // passes its value through at once.
        activity.onActivityResult(701, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(701, Activity.RESULT_OK, imageResult("action", "openShop"));
        assertEquals(Collections.singletonList("handleDDNAImageMessageAction(openShop)"), calls("handleDDNAImageMessageAction"));

        // A link result is not delivered at once: it reaches handleDDNADeepLink only 2000 ms
        // later, so the first check is at 1999 ms and the second at 2000 ms.
        activity.onActivityResult(701, Activity.RESULT_OK, imageResult("link", "chatfiction://story/7"));
        idle(1999);
        assertTrue(calls("handleDDNADeepLink").isEmpty());
        idle(1);
        assertEquals(Collections.singletonList("handleDDNADeepLink(chatfiction://story/7)"), calls("handleDDNADeepLink"));
    }

    private static Intent imageResult(String action, String value)
    {
        // Fills the result with the extra keys ImageMessageActivity defines; the asset id is not
        // read by any check.
        return new Intent().putExtra(ImageMessageActivity.EXTRA_ACTION, action)
                .putExtra(ImageMessageActivity.EXTRA_VALUE, value)
                .putExtra(ImageMessageActivity.EXTRA_ASSET_ID, "asset1");
    }

    @Test
    public void rewardedVideoIsRecordedAndReported() throws Exception
    {
        launch();
        JNIHelper.watchVideo();
        idle(0);

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Re-formatting the parsed value gives back the same string only if it has the exact
        // yyyy-MM-dd HH:mm:ss form. Parsing it as UTC must also land within a minute of now.
        String timestamp = ddnaEvent("videoAdView").getString("videoViewTimestamp");
        assertEquals(timestamp, utc.format(utc.parse(timestamp)));
        assertTrue(Math.abs(utc.parse(timestamp).getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(Collections.singletonList("sendEvent Video Ad View {}"), logs("Kochava", "sendEvent"));

        // Completion reaches the game 2000 ms after the view was recorded, not at once.
        idle(1999);
        assertTrue(calls("handleWatchVideoCompleted").isEmpty());
        idle(1);
        assertEquals(1, calls("handleWatchVideoCompleted").size());
    }

    // The unpaid store cancels.
    @Test
    public void unpaidPurchaseCancels()
    {
        launch();
        JNIHelper.startPurchase("weekly.sub299");
        // A full second of idling leaves room for any delayed step. The cancel must still save
        // nothing, show no dialog and report no purchase.
        idle(1000);

        assertEquals("", prefs().getString("sub", ""));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(calls("handlePurchaseComplete").isEmpty());
    }

    // With the store paid, the studio's check refuses.
    @Test
    public void paidPurchaseIsRefusedByValidation() throws Exception
    {
        // Set before launch so the whole flow sees a store that pays; destroyActivity resets it.
        ReflectionHelpers.setStaticField(BillingClient.class, "paid", true);
        launch();
        JNIHelper.startPurchase("weekly.sub299");
        idle(0);

        // The activity logs the purchase's JSON under the JSON tag, and its productId must be the
        // requested SKU.
        assertEquals("weekly.sub299", new JSONObject(logs("JSON", "").get(0)).getString("productId"));
        // Validation answers from another thread, so the refusal dialog is awaited, not idled for.
        awaitDialogs(1);
        assertEquals(REFUSED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", prefs().getString("sub", ""));
        assertTrue(calls("handlePurchaseComplete").isEmpty());
    }

    // Behind the check, a validated subscription is saved.
    @Test
    public void saveSubKeepsSkuAndExpiry()
    {
        launch();
        // mSKU is set by reflection so saveSub can run without a purchase flow.
        ReflectionHelpers.setField(activity, "mSKU", "monthly.sub999");
        activity.saveSub(0);
        assertEquals("", prefs().getString("sub", ""));

        long now = System.currentTimeMillis() / 1000;
        // 30 stores the SKU and an expiry of now + 30 × 60 = 1800 epoch seconds; the tolerance of
        // 1 covers a second boundary crossed in between. 0 saved nothing above.
        activity.saveSub(30);
        assertEquals("monthly.sub999", prefs().getString("sub", ""));
        assertTrue(Math.abs(prefs().getLong("sub_expire", 0) - (now + 1800)) <= 1);

        // The completion callback follows 500 ms later, with false as its second argument.
        idle(499);
        assertTrue(calls("handlePurchaseComplete").isEmpty());
        idle(1);
        assertEquals(Collections.singletonList("handlePurchaseComplete(monthly.sub999, false)"), calls("handlePurchaseComplete"));
    }

    @Test
    public void restoreValidatesOnlyOwnedPurchases() throws Exception
    {
        launch();
        // Unpaid, the store owns nothing, so a restore logs no purchase JSON.
        JNIHelper.restorePurchases();
        idle(1000);
        assertTrue(logs("JSON", "").isEmpty());

        ReflectionHelpers.setStaticField(BillingClient.class, "paid", true);
        // After a paid purchase the billing client owns it. A restore then logs its JSON a second
        // time, sets mRestoring and ends in a second refusal dialog.
        JNIHelper.startPurchase("monthly.sub999");
        awaitDialogs(1);
        JNIHelper.restorePurchases();
        idle(0);

        assertEquals(2, logs("JSON", "").size());
        assertEquals("monthly.sub999", new JSONObject(logs("JSON", "").get(1)).getString("productId"));
        assertEquals(true, ReflectionHelpers.getField(activity, "mRestoring"));
        awaitDialogs(2);
        assertEquals(REFUSED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void subscriptionStatusFollowsExpiry()
    {
        launch();
        // With nothing saved, the subscription is empty.
        assertEquals("", JNIHelper.getSubscription());

        long now = System.currentTimeMillis() / 1000;
        prefs().edit().putString("sub", "weekly.sub299").commit();
        // A SKU without sub_expire still counts as active, so a missing expiry is not read as
        // expired.
        assertEquals("weekly.sub299", JNIHelper.getSubscription());
        prefs().edit().putLong("sub_expire", now + 60).commit();
        assertEquals("weekly.sub299", JNIHelper.getSubscription());

        // An expiry 60 s in the past clears sub, and once the looper runs it sets mRestoring,
        // starting a restore.
        prefs().edit().putLong("sub_expire", now - 60).commit();
        assertEquals("", JNIHelper.getSubscription());
        assertEquals("", prefs().getString("sub", null));
        idle(0);
        assertEquals(true, ReflectionHelpers.getField(activity, "mRestoring"));
    }

    @Test
    public void rechargeAlarmPostsTheReminder()
    {
        launch();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Registering again replaces the earlier alarm. 10 then 2.5 seconds leave one alarm, 2.5 ×
        // 1000 = 2500 ms ahead on the elapsed-realtime clock.
        JNIHelper.registerRechargeNotification(10);
        JNIHelper.registerRechargeNotification(2.5f);
        idle(0);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(SystemClock.elapsedRealtime() + 2500, scheduled.get(0).getTriggerAtMs());

        // Firing it posts notification 1, titled with the app name, whose tap opens
        // PlatformActivity.
        alarms.fireAlarm(scheduled.get(0));
        idle(0);
        Notification reminder = notifications().getNotification(1);
        assertEquals("Unraveled", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(PlatformActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing cancels an alarm that is still pending.
        JNIHelper.registerRechargeNotification(60);
        JNIHelper.clearRechargeNotification();
        idle(0);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static ShadowNotificationManager notifications()
    {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static Notification push(Map<String, String> data)
    {
        // The service is created through Robolectric and given the message directly; the newest
        // posted notification is the one it built.
        Robolectric.setupService(CustomNotificationListenerService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> all = notifications().getAllNotifications();
        return all.get(all.size() - 1);
    }

    /**
     * A null link leaves the key out, for the case with no link.
     */
    private static Map<String, String> pushData(String link)
    {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New chapter");
        data.put("alert", "Chapter 5 is out");
        if (link != null) {
            data.put("link", link);
        }
        return data;
    }

    // A push is shown, and opening it delivers its link once.
    @Test
    public void openedPushDeliversItsLinkOnce() throws Exception
    {
        launch();
        Notification notification = push(pushData("chatfiction://chapter/5"));
        assertEquals("New chapter", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Chapter 5 is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // From Android 8 the channel, not the notification, carries the sound.
        assertEquals("com.deltadna.default", notification.getChannelId());

        // Sending the content intent does what a tap on the notification does.
        notification.contentIntent.send();
        idle(0);
        assertEquals("chatfiction://chapter/5", prefs().getString("pendingDeepLink", ""));
        assertEquals("New chapter", ddnaEvent("notificationOpened").getString("notificationName"));

        // The link reaches the game 3000 ms after the tap (1000 + 2000) and only once; 10 s more
        // adds no second call.
        idle(1000 + 1999);
        assertTrue(calls("handleDDNADeepLink").isEmpty());
        idle(1);
        assertEquals(1, calls("handleDDNADeepLink").size());
        idle(10000);
        assertEquals(Collections.singletonList("handleDDNADeepLink(chatfiction://chapter/5)"), calls("handleDDNADeepLink"));
    }

    // A push without a link does nothing; a link opened with no activity waits for the
    // next resume.
    @Test
    public void pushWithoutLinkIgnoredAndPendingLinkWaitsForResume() throws Exception
    {
        // No activity exists yet, so these pushes arrive with the app closed. A push without a
        // link, when opened, records no notificationOpened event.
        push(pushData(null)).contentIntent.send();
        idle(0);
        assertTrue(logs("DDNA", "recordEvent notificationOpened").isEmpty());

        push(pushData("chatfiction://chapter/6")).contentIntent.send();
        idle(0);
        // Launched after the tap, the stored link arrives after 4000 ms but by 6000 ms from
        // launch.
        launch();
        idle(4000);
        assertTrue(calls("handleDDNADeepLink").isEmpty());
        idle(2000);
        assertEquals(Collections.singletonList("handleDDNADeepLink(chatfiction://chapter/6)"), calls("handleDDNADeepLink"));
    }

    @Test
    public void storePagesOpen()
    {
        launch();
        JNIHelper.rateApp();
        // rateApp opens the market: page for the app's own package, and moreApps opens the
        // developer page on the web.
        assertEquals("market://details?id=com.cylarel.chatfiction", nextStartedActivity().getDataString());
        JNIHelper.moreApps();
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", nextStartedActivity().getDataString());
    }

    @Test
    public void dataRequestCarriesTheIds() throws Exception
    {
        launch();
        String adId = awaitAdId();
        // awaitAdId returns only once mAdId is set, so the URL can be compared with that id; the
        // Facebook id is sent as NOT_AVAILABLE.
        JNIHelper.requestUserData();

        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://datarequest.studio.example/?kochavaid=" + Tracker.getDeviceId()
                + "&ddnaid=" + DDNA.instance().getUserId() + "&idfa=" + adId
                + "&fbid=NOT_AVAILABLE&package=com.cylarel.chatfiction&os=ANDROID", intent.getDataString());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void deviceFacts()
    {
        launch();
        // The fr-rCA qualifier makes the device locale French in Canada, so the country code is
        // CA.
        assertEquals("CA", JNIHelper.getCountryCode());
        assertEquals(2, JNIHelper.getPlatform());
    }
}
