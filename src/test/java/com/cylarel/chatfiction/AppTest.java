/*
 * Base for the Robolectric tests. launch builds, starts and resumes PlatformActivity through an
 * ActivityController and then runs the main looper once. The helpers then read the results from
 * ShadowJNIHelper's recorded calls, ShadowLog and the shadow activity. Records are cleared before
 * each test. After it, the activity is torn down if GameActivity still holds one, and the billing
 * client's paid switch is reset to false, so one test's state does not reach the next. Time moves
 * only when a test calls idle, so delayed posts run at exact millisecond offsets.
 */
package com.cylarel.chatfiction;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches PlatformActivity as the host does and reads what reached the native game and the
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    ActivityController<PlatformActivity> controller;
    PlatformActivity activity;

    @Before
    public void clearRecords()
    {
        ShadowJNIHelper.calls.clear();
        ShadowLog.clear();
    }

    @After
    public void destroyActivity()
    {
        // Skipped when a test already destroyed the activity itself, as StartTest does, which
        // leaves getActivity null.
        if (GameActivity.getActivity() != null) {
            controller.pause().stop().destroy();
        }
        // paid is private in the library class, so it is reset by reflection.
        ReflectionHelpers.setStaticField(BillingClient.class, "paid", false);
    }

    PlatformActivity launch()
    {
        controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        activity = controller.get();
        idle(0);
        return activity;
    }

    static void idle(long millis)
    {
        // Advances the paused main looper's clock by millis and runs each task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The next activity that the app started, once the main looper has run.
    Intent nextStartedActivity()
    {
        idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    // Waits for work that another thread hands to the main looper.
    static void await(Check check) throws Exception
    {
        // Polls at most 1500 times at 20 ms, about 30 seconds, then returns without failing;
        // callers assert afterwards, so a timeout shows up as a failed assertion.
        for (int i = 0; i < 1500 && !check.done(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    interface Check
    {
        boolean done() throws Exception;
    }

    String awaitAdId() throws Exception
    {
        final String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The activity gets its ad id on another thread, so this waits until mAdId equals the id
        // the client reports.
        await(() -> adId.equals(ReflectionHelpers.getField(activity, "mAdId")));
        return adId;
    }

    static void awaitDialogs(int count) throws Exception
    {
        await(() -> ShadowDialog.getShownDialogs().size() >= count);
    }

    static List<String> calls(String name)
    {
        List<String> found = new ArrayList<>();
        for (String call : ShadowJNIHelper.calls) {
            // The "(" keeps a name from also matching a longer call name that starts with it.
            if (call.startsWith(name + "(")) {
                found.add(call);
            }
        }
        return found;
    }

    static List<String> logs(String tag, String prefix)
    {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    // The params of the last deltaDNA event of that name.
    static JSONObject ddnaEvent(String name) throws JSONException
    {
        List<String> events = logs("DDNA", "recordEvent " + name + " ");
        // Throws IndexOutOfBoundsException when no such event was logged; otherwise the text after
        // the prefix is the params, e.g. recordEvent choice {"option":2} gives {"option":2}.
        String last = events.get(events.size() - 1);
        return new JSONObject(last.substring(("recordEvent " + name + " ").length()));
    }
}
