/*
 * Runs the SDK on Robolectric the way an app would: it grants the permission, starts the singleton
 * with an app key and options, queues a plain event and a numeric event, adds user data and asks
 * for an experiment. Each step goes through call, so a failing step prints its exception and the
 * later steps still run.
 */
package com.dortevia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dortevia.sdk.DorteviaCodeExperimentListener;
import com.dortevia.sdk.managers.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, with Robolectric as the host: it starts the SDK, sends events and user data, and asks for an
 * experiment, printing what each call gives back. Run it with: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * Lets a step be a lambda that throws checked exceptions. Its result is printed with toString.
     */
    interface Call {
        Object run() throws Exception;
    }

    /**
     * Catches Exception from the step and prints it, so later calls still run after one fails.
     */
    private static void call(String name, Call call) {
        try {
            System.out.println(name + " -> " + call.run());
        } catch (Exception e) {
            System.out.println(name + " -> stopped: " + e);
        }
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // as the app's manifest would: the permission the SDK checks, whose hidden name reads as "" here
        shadowOf(app).grantPermissions("");
        // The same instance is used for every call below, so state set by initialize is seen by
        // the later steps.
        final ConfigManager sdk = ConfigManager.getInstance();

        final Map<String, Object> options = new HashMap<String, Object>();
        options.put("debug", true);
        options.put("devMode", false);
        call("initialize", () -> {
            sdk.initialize(app, "example-app-key", options);
            return "started";
        });
        call("getAppKey", sdk::getAppKey);
        call("getAnalyticsTracker", sdk::getAnalyticsTracker);
        // The tracker is fetched again inside each step, so it is whatever the manager holds at
        // that moment.
        call("addEvent(level_start)", () -> {
            sdk.getAnalyticsTracker().addEvent("level_start");
            return "queued";
        });
        call("addNumberEvent(score)", () -> {
            sdk.getAnalyticsTracker().addNumberEvent("score", 1500, null);
            return "queued";
        });
        call("getStore().addData", () -> {
            sdk.getAnalyticsTracker().getStore().addData(new JSONObject().put("level", 3));
            return "kept";
        });
        // Filled only if the listener runs before the lambda returns. With no config loaded yet,
        // the step prints the waiting text instead.
        final StringBuilder heard = new StringBuilder();
        call("getExperimentVariation(checkout)", () -> {
            sdk.getExperimentVariation("checkout", false, new DorteviaCodeExperimentListener() {
                @Override
                public void experimentVariation(String variationName, Map<String, Object> params) {
                    heard.append("variation ").append(variationName).append(' ').append(params);
                }

                @Override
                public void baselineVariation(Map<String, Object> params) {
                    heard.append("baseline ").append(params);
                }
            });
            return heard.length() > 0 ? heard : "waiting for a config";
        });
    }
}
