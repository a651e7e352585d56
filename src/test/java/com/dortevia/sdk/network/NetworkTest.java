/*
 * Checks the SDK's network layer under Robolectric. Volley response and error listeners pass a
 * config or an error to a callback, every RequestMode builds a URL, and a failed event post
 * reaches its caller on the main looper. Socket message and update listeners open and close an
 * alert on the current activity. Each test first starts the SDK through SdkTestSupport, and Answer
 * records whatever a callback last received so the assertions can inspect it.
 */
package com.dortevia.sdk.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.SdkTestSupport;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Used as the JSON key wherever the SDK reads a hidden name, so each value lands where the
     * code looks for it.
     */
    private static final String KEY = SdkTestSupport.HIDDEN;

    /** Keeps what a request hands back. */
    static class Answer implements ConfigCallback, JsonCallback {
        /**
         * Each callback overwrites this field, so only the latest result is kept; it is volatile
         * so that awaitMain's polling loop sees a write made by a callback.
         */
        volatile Object value;

        @Override public void onSuccess(ConfigData config) { value = config; }

        @Override public void onSuccess(JSONObject response) { value = response; }

        @Override public void onError(Exception error) { value = error; }
    }

    @Test
    public void configAnswerIsHandedOnAsAConfigAndAFailureAsAnError() throws Exception {
        Application app = SdkTestSupport.start();
        NetworkManager network = new NetworkManager(app);
        Answer answer = new Answer();
        JSONObject json = new JSONObject().put(KEY, "main-config");
        // assertSame below shows that the ConfigData wraps this exact JSONObject instance rather
        // than a rebuilt one.
        new ConfigResponseListener(network, new Date(), answer).onResponse(json);
        assertSame(json, ((ConfigData) answer.value).getRawJson());

        VolleyError error = new VolleyError("offline");
        new ConfigErrorListener(network, answer).onErrorResponse(error);
        assertSame(error, answer.value);
    }

    @Test
    public void everyModeBuildsAUrlAndAFailedEventPostReachesTheCaller() throws Exception {
        Application app = SdkTestSupport.start();
        NetworkManager network = new NetworkManager(app);
        // Every constant is tried in turn, so a new RequestMode that buildUrl cannot handle fails
        // here.
        for (RequestMode mode : RequestMode.values()) {
            network.setState(mode);
            assertNotNull(network.buildUrl());
        }

        // the request URL is hidden, so Volley's answer is an error (see README)
        final Answer answer = new Answer();
        network.postEvent(new JSONObject().put("events", 1), answer);
        // postEvent returns before its answer arrives, so awaitMain runs the main looper for up to
        // ten seconds until a callback has set the value.
        SdkTestSupport.awaitMain(() -> answer.value != null);
        assertTrue(answer.value instanceof VolleyError);
    }

    @Test
    public void liveMessageOpensAnAlertThatItsButtonOrAMatchingUpdateEnds() throws Exception {
        SdkTestSupport.start();
        // The nested value "config-7" is what the second UpdateListener call below matches
        // against; "config-8" does not match it.
        SdkTestSupport.deliverConfig(new JSONObject().put(KEY, new JSONObject().put(KEY, "config-7")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An alert needs an activity window, so the built activity is registered as current before
        // any message arrives.
        ConfigManager.getInstance().setCurrentActivity(activity);
        SocketClient client = SocketClient.getInstance();
        Looper main = Looper.getMainLooper();

        new MessageListener(client).call(new JSONObject().put(KEY, "New config"));
        // The alert shows only after the main looper has run, so the looper is idled before the
        // check.
        shadowOf(main).idle();
        assertTrue(client.dialog.isShowing());
        client.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main).idle();
        // Pressing the negative button both dismisses the alert and clears the client's dialog
        // field.
        assertNull(client.dialog);

        new MessageListener(client).call(new JSONObject().put(KEY, "New config"));
        shadowOf(main).idle();
        AlertDialog alert = client.dialog;
        new UpdateListener(client).call(new JSONObject().put(KEY, "config-8"));
        // No idle is needed here: an update whose value does not match leaves the alert open,
        // while the matching one closes it at once and clears the field.
        assertTrue(alert.isShowing());
        new UpdateListener(client).call(new JSONObject().put(KEY, "config-7"));
        assertFalse(alert.isShowing());
        assertNull(client.dialog);
    }
}
