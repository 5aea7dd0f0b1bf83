/*
 * Base Cocos2d-x activity that starts Fabric Answers and the deltaDNA SDK in onCreate, stops
 * deltaDNA in onDestroy, and bridges deltaDNA to the game through JNIHelper. Game code records
 * events with trackEventDDNA and requests engagements with engagementWithDecisionPoint; each takes
 * parameters as a JSON object string and posts its work to mHandler. An engagement reply may carry
 * an image message, which mPrepareListener shows with request code 701, and onActivityResult
 * routes the user's choice back. Inbox text, parameter changes, image-message commands and deep
 * links all reach the game on the GL thread.
 */
package com.cylarel.chatfiction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.answers.Answers;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.ImageMessage;
import com.deltadna.android.sdk.ImageMessageActivity;
import com.deltadna.android.sdk.listeners.EngageListener;
import com.deltadna.android.sdk.listeners.ImageMessageResultListener;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DDNAActivity extends Cocos2dxActivity {

    //***************************************
    //                                      *
    //            CONSTANTS                 *
    //                                      *
    //***************************************

    private static final int DDNA_REQUEST_CODE = 701;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the activity. run, trackEventDDNA, engagementWithDecisionPoint, passDeepLink and the prepare
     * listener all post through it.
     */
    protected Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        Fabric.with(this, new Answers());

        DDNA.Configuration config = new DDNA.Configuration(getApplication(),

                "YOUR_DELTADNA_ENVIRONMENT_KEY",

                "https://collect11580chtfc.deltadna.net/collect/api",

                "https://engage11580chtfc.deltadna.net");

        // Reports BuildConfig.VERSION_NAME as the client version on collected events.
        config.clientVersion(BuildConfig.VERSION_NAME);

        DDNA.initialise(config);
        DDNA.instance().startSdk();
    }

    @Override
    protected void onDestroy() {

        DDNA.instance().stopSdk();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results for DDNA_REQUEST_CODE, the code passed to message.show, are handled; any
        // other code goes to super only.
        switch (requestCode) {

            case DDNA_REQUEST_CODE:

                ImageMessageActivity.handleResult(resultCode, data, new ImageMessageResultListener() {
                    @Override
                    public void onAction(final String command, String assetId) {

                        // Commands are run on the Cocos2d-x GL thread rather than the UI thread
                        // that delivers activity results.
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {

                                JNIHelper.handleDDNAImageMessageAction(command);
                            }
                        });
                    }

                    @Override
                    public void onLink(String deepLink, String assetId) {

                        // Links go through passDeepLink and its 2-second delay.
                        passDeepLink(deepLink);
                    }

                    @Override
                    public void onCancelled() {

                        //do nothing
                    }
                });

                break;
        }
    }

    /**
     * Queues the runnable on mHandler; it always runs later, never inline, even when called from
     * the handler's own thread.
     */
    public void run(Runnable runnable) {

        mHandler.post(runnable);
    }

    public void trackEventDDNA(final String event, final String variant) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                //create our event
                Event currentEvent = new Event<>(event);

                // An empty variant records the event with no parameters. Each top-level key
                // becomes one parameter, so {"level":3} adds level = 3, and nested objects are
                // passed as JSONObject values. Malformed JSON throws in the parse, and the event
                // is then recorded without parameters.
                if (!variant.equalsIgnoreCase("")) {

                    try {

                        JSONObject jsonObject = new JSONObject(variant);

                        //iterate through the keys in the JSON object, then get the event parameter out of the JSON object
                        for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {

                            String key = (String) iterator.next();
                            Object value = jsonObject.get(key);
                            currentEvent.putParam(key, value);
                        }

                    } catch (JSONException jsonException) {

                        jsonException.printStackTrace();
                    }
                }

                //send the event
                DDNA.instance().recordEvent(currentEvent);
            }
        });
    }

    public void engagementWithDecisionPoint(final String decisionPoint, final String parameters) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // create an engagement with a decision point
                Engagement engage = new Engagement<>(decisionPoint);

                // Parameters are handled the same way as in trackEventDDNA, and the reply arrives
                // in mEngageListener.
                if (!parameters.equalsIgnoreCase("")) {

                    try {

                        JSONObject jObject = new JSONObject(parameters);

                        //iterate through the keys in the JSON object, then get the event parameter out of the JSON object
                        for (Iterator iter = jObject.keys(); iter.hasNext(); ) {

                            String key = (String) iter.next();
                            Object value = jObject.get(key);
                            engage.putParam(key, value);
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

                //make the request
                DDNA.instance().requestEngagement(engage, mEngageListener);
            }
        });
    }

    /**
     * Handles each engagement reply. Unsuccessful replies are dropped, and one successful reply
     * can yield an image message, inbox text and game parameters together.
     */
    private EngageListener mEngageListener = new EngageListener() {

        @Override
        public void onCompleted(final Engagement engagement) {

            //check if the request was successful
            //if not, return
            if (!engagement.isSuccessful()) {

                return;
            }

            // create an image message from the engagement
            final ImageMessage imageMessage = ImageMessage.create(engagement);

            //the image message may be null if the response engagement does not have one
            if (imageMessage != null) {

                //prepare the image message (download the physical images) if
                //it has one
                imageMessage.prepare(mPrepareListener);
            }

            //this is where the inbox holds banner contents
            try {

                JSONObject resp = engagement.getJson();

                // Inbox text is forwarded only when the reply has both heading and message.
                if (resp.has("heading") && resp.has("message")) {

                    String inbox_heading = resp.getString("heading");
                    String inbox_message = resp.getString("message");

                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            //pass the inbox text to the game
                            JNIHelper.handleDDNATextMessage(inbox_heading, inbox_message);
                        }
                    });
                }

                //check for variants
                if (resp.has("parameters")) {

                    final String decisionPoint = engagement.getDecisionPoint();
                    // The parameters object is passed as JSON text, together with the decision
                    // point that produced it.
                    final String parameters = resp.get("parameters").toString();

                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            JNIHelper.handleGameParameterChanged(decisionPoint, parameters);
                        }
                    });
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {

            //can issue a connection error
        }
    };

    /**
     * Called once the image assets have downloaded. Showing is posted to mHandler through run, and
     * the request code ties the user's choice back to onActivityResult.
     */
    private ImageMessage.PrepareListener mPrepareListener = new ImageMessage.PrepareListener() {
        @Override
        public void onPrepared(final ImageMessage message) {

            run(new Runnable() {
                @Override
                public void run() {

                    message.show(DDNAActivity.this, DDNA_REQUEST_CODE);
                }
            });
        }

        @Override
        public void onError(Throwable e) {

            //can occur if issue pre-caching image, wrong format, or not connection error
        }
    };

    /**
     * Waits 2000 ms on mHandler, then hands the link to the game on the GL thread.
     */
    protected void passDeepLink(final String deepLink) {

        //make sure any incoming deep links have a wait a bit before firing.
        //this should give enough time to threads to unpause
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        JNIHelper.handleDDNADeepLink(deepLink);
                    }
                });
            }
        }, 2000);
    }

    /**
     * Formats the current time in GMT as yyyy-MM-dd HH:mm:ss on a 24-hour clock; Locale.US keeps
     * the digits ASCII. A new formatter is made per call because SimpleDateFormat is not
     * thread-safe.
     */
    public String getUTCTimestamp() {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        return df.format(new Date());
    }
}
