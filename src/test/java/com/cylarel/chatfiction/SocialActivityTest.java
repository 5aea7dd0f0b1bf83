/*
 * Launches PlatformActivity, calls each JNIHelper sharing entry point in turn, and checks the
 * intent it started. Each intent is taken from the shadow activity's queue after the looper runs.
 * The expected texts depend on the app name resolving to Unraveled and the package being
 * com.cylarel.chatfiction.
 */
package com.cylarel.chatfiction;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

/**
 * Share, invite and feedback start the matching intents.
 */
public class SocialActivityTest extends AppTest
{
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.cylarel.chatfiction";
    /**
     * Follows getInvitation's format: a fixed sentence naming the app, then the store page.
     */
    private static final String INVITATION = "Come and play Unraveled with me! " + STORE_PAGE;

    /**
     * Share and invite wrap their ACTION_SEND intent in a chooser. This unwraps it from
     * EXTRA_INTENT and checks that it carries plain text.
     */
    private static Intent chosen(Intent chooser)
    {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    @Test
    public void eachEntryPointStartsItsIntent()
    {
        launch();

        JNIHelper.share("I reached chapter 3");
        // Each start is checked before the next call, since nextStartedActivity takes intents off
        // the queue in the order they were started.
        assertEquals("I reached chapter 3", chosen(nextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));

        JNIHelper.inviteFriends();
        assertEquals(INVITATION, chosen(nextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));

        JNIHelper.shareEmail();
        Intent email = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("Unraveled", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(INVITATION, email.getStringExtra(Intent.EXTRA_TEXT));

        JNIHelper.shareSMS();
        Intent sms = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(INVITATION, sms.getStringExtra("sms_body"));

        JNIHelper.shareFacebook();
        Intent facebook = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The store URL appears percent-encoded as the u parameter, with : as %3A, / as %2F, ? as
        // %3F and = as %3D.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u="
                + "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.cylarel.chatfiction",
                facebook.getDataString());

        JNIHelper.sendFeedback("Loved the ending");
        Intent feedback = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:support@studio.example", feedback.getDataString());
        assertEquals("Unraveled Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Loved the ending", feedback.getStringExtra(Intent.EXTRA_TEXT));
    }
}
