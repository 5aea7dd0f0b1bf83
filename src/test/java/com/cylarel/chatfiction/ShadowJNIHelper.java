/*
 * Robolectric shadow for JNIHelper's calls into the native game. Each intercepted static method
 * appends its name and arguments, joined by ", ", to one static list, which AppTest.calls filters
 * by name. The list is shared by all tests, so AppTest clears it before each one; the @Resetter
 * clears it as well.
 */
package com.cylarel.chatfiction;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The native game's side of JNIHelper: records each call as "name(args)".
 */
@Implements(JNIHelper.class)
public class ShadowJNIHelper
{
    /**
     * Entries keep call order, so tests can check sequences and counts.
     */
    static final List<String> calls = new ArrayList<>();

    @Resetter
    public static void reset()
    {
        calls.clear();
    }

    @Implementation
    protected static void handleGameParameterChanged(String decisionPoint, String parameters)
    {
        // Arguments go in as given, e.g. handleGameParameterChanged(storyStart, {"chapter":4}).
        calls.add("handleGameParameterChanged(" + decisionPoint + ", " + parameters + ")");
    }

    @Implementation
    protected static void handlePromptConsent()
    {
        calls.add("handlePromptConsent()");
    }

    @Implementation
    protected static void handlePurchaseComplete(String pid, boolean isSuccessful)
    {
        // The boolean prints as true or false.
        calls.add("handlePurchaseComplete(" + pid + ", " + isSuccessful + ")");
    }

    @Implementation
    protected static void handleWatchVideoCompleted()
    {
        calls.add("handleWatchVideoCompleted()");
    }

    @Implementation
    protected static void handleDDNADeepLink(String deepLink)
    {
        calls.add("handleDDNADeepLink(" + deepLink + ")");
    }

    @Implementation
    protected static void handleDDNAImageMessageAction(String deepLink)
    {
        calls.add("handleDDNAImageMessageAction(" + deepLink + ")");
    }

    @Implementation
    protected static void handleDDNATextMessage(String title, String body)
    {
        calls.add("handleDDNATextMessage(" + title + ", " + body + ")");
    }
}
