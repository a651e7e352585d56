/*
 * Checks ConfigManager. Initialization is refused without a context, key or permission. A resumed
 * activity becomes current. Experiment requests with a null key or listener are handled, and a
 * request waits while no config is loaded. Dev mode follows the debuggable flag, and only then do
 * resume or shake post work to the main looper. ShakeDetector needs four strong readings within a
 * half-second window.
 */
package com.dortevia.sdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;

import com.dortevia.sdk.ActivityTracker;
import com.dortevia.sdk.DorteviaCodeExperimentListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * This is the process-wide singleton, so state from one test can remain in the next.
     */
    private final ConfigManager manager = ConfigManager.getInstance();

    /** Records what the SDK tells the app's experiment listener. */
    static class Listener implements DorteviaCodeExperimentListener {
        /**
         * One entry per call, so its size counts how many answers arrived.
         */
        final List<String> heard = new ArrayList<String>();

        @Override public void experimentVariation(String name, Map<String, Object> params) { heard.add("variation " + name); }

        @Override public void baselineVariation(Map<String, Object> params) { heard.add("baseline " + params); }
    }

    @Test
    public void initializeRefusesMissingContextKeyOrPermissionAndStartsWithThem() {
        Application app = RuntimeEnvironment.getApplication();
        // Each of these three calls lacks something the manager needs, so none of them may set the
        // app key.
        manager.initialize(null, "no-context", null);
        manager.initialize(app, null, null);
        manager.initialize(app, "no-permission", null);
        assertNotEquals("no-permission", manager.getAppKey());

        // Starting with the permission granted returns the application and stores its key and
        // context.
        assertSame(app, SdkTestSupport.start());
        assertEquals("app-key", manager.getAppKey());
        assertSame(app, manager.getAppContext());
    }

    @Test
    public void resumedActivityBecomesCurrent() {
        Application app = SdkTestSupport.start();
        // Clearing the debuggable flag keeps dev mode off even though true is asked for.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        manager.updateDevMode(true, null);
        ActivityTracker.register(app);
        // setup() moves the activity through resume, which the registered tracker reports to the
        // manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, manager.getCurrentActivity());
    }

    @Test
    public void experimentRefusesANullKeyOrListenerAndWaitsWhileThereIsNoConfig() {
        SdkTestSupport.start();
        Listener listener = new Listener();
        // A null key is answered at once with the baseline and null parameters.
        manager.getExperimentVariation(null, false, listener);
        assertEquals("[baseline null]", listener.heard.toString());
        // A null listener is ignored without throwing.
        manager.getExperimentVariation("checkout", false, null);

        // No config is loaded, so the answer waits and the list keeps its one entry.
        manager.getExperimentVariation("checkout", false, listener);
        assertEquals(1, listener.heard.size());
    }

    @Test
    public void devModeFollowsTheDebuggableFlagAndStartsTheLiveConnectionOnResumeOrShake() {
        Application app = SdkTestSupport.start();
        Looper main = Looper.getMainLooper();

        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        manager.updateDevMode(true, null);
        assertFalse(manager.isDevMode());
        manager.onResume();
        manager.onShake();
        // With dev mode off, neither call posted anything, so the main looper is idle.
        assertTrue(shadowOf(main).isIdle());

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        manager.updateDevMode(true, null);
        assertTrue(manager.isDevMode());
        // With dev mode on, a shake posts work to the main looper.
        manager.onShake();
        // the dev-mode task waits on the main thread; run, it stops at the API client (see README)
        assertFalse(shadowOf(main).isIdle());
    }

    @Test
    public void shakeNeedsFourStrongReadingsWithinHalfASecond() throws Exception {
        final int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(new SdkListener() {
            @Override public void onShake() { shakes[0]++; }
            @Override public void onResume() {}
        });

        // This first reading lies more than 500 ms before the next three, so it falls outside the
        // window.
        detector.onSensorChanged(reading(20f));
        Thread.sleep(600);
        for (int i = 0; i < 3; i++) {
            detector.onSensorChanged(reading(20f));
        }
        // Only three strong readings fall within the window, one short of the four needed.
        assertEquals(0, shakes[0]);

        // A zero reading is not strong, so the count stays at three.
        detector.onSensorChanged(reading(0f));
        detector.onSensorChanged(reading(20f));
        // The fourth strong reading within the window triggers exactly one shake.
        assertEquals(1, shakes[0]);
    }

    /**
     * Builds an accelerometer event with force only on the x axis; 20 counts as strong and 0 does
     * not.
     */
    private static SensorEvent reading(float x) {
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0f, 0f})
                .build();
    }
}
