/*
 * Launches PlatformActivity once and checks its start-up. The activity registers with
 * GameActivity, starts DDNA, asks the game for consent and initialises IronSource for rewarded
 * video. It also sets up its product list, keeps the billing query's answer, registers for
 * notifications and stores its ad id. Destroying it then clears the registration.
 */
package com.cylarel.chatfiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launch, as the host starts the app.
 */
public class StartTest extends AppTest
{
    @Test
    public void launchStartsTheServicesAndDestroyClearsTheActivity() throws Exception
    {
        launch();

        assertSame(activity, GameActivity.getActivity());
        assertEquals(Collections.singletonList("startSdk YOUR_DELTADNA_ENVIRONMENT_KEY clientVersion=1.45g"),
                logs("DDNA", "startSdk"));
        assertEquals(Collections.singletonList("handlePromptConsent()"), calls("handlePromptConsent"));
        assertEquals(Collections.singletonList("init IRONSOURCE_APP_KEY [REWARDED_VIDEO]"), logs("IronSource", "init"));

        // The lookup ignores case: MONTHLY.SUB999 finds monthly.sub999, while an unknown id gives
        // null.
        IProduct monthly = activity.getBillingProductById("MONTHLY.SUB999");
        assertEquals(Arrays.asList(2, "monthly.sub999", "subscription", "monthly", 9.99),
                Arrays.asList(monthly.index, monthly.id, monthly.kind, monthly.type, monthly.price));
        assertEquals(1, activity.getBillingProductById("weekly.sub299").index);
        assertNull(activity.getBillingProductById("yearly.sub"));

        // connected and queried: the store's (empty) catalogue is kept
        assertNotNull(ReflectionHelpers.getField(activity, "mSKUDetails"));
        assertEquals(1, logs("DDNANotifications", "onRegistered ").size());
        // Checks that the ad id fetch started at launch ends in mAdId.
        awaitAdId();

        controller.pause().stop().destroy();
        assertNull(GameActivity.getActivity());
    }
}
