package com.dortevia.sdk.managers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dortevia.sdk.datatypes.ConfigData;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the SDK started in the Robolectric host, a config handed in, and waiting for a result. */
public final class SdkTestSupport {

    /** Every hidden name reads as "" at run time (see README): a test's JSON uses this for one. */
    public static final String HIDDEN = "";

    private SdkTestSupport() {}

    /** Grants the permission the SDK checks and starts it; the start stops at DeviceInfo (see README). */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(HIDDEN);
        try {
            ConfigManager.getInstance().initialize(app, "app-key", null);
        } catch (NullPointerException stoppedAtDeviceInfo) {
            // the part after DeviceInfo does not run here
        }
        return app;
    }

    /** Hands a config in as the answer to a config request would. */
    public static ConfigData deliverConfig(JSONObject json) throws Exception {
        ConfigData config = new ConfigData(json);
        new ConfigRequestListener(ConfigManager.getInstance(), null).onSuccess(config);
        return config;
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    public static void awaitMain(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
