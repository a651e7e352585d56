/*
 * Exercises the SDK's small helpers. MiscUtils builds request URLs from ordered pairs, searches
 * text and JSON arrays, and checks permissions. UiUtils reports whether a dialog is showing, sets
 * window gravity, styles text views and converts dp to pixels. Logger writes debug lines only
 * while debugging is enabled but always writes errors, and OkHttpStack rejects a null URL factory.
 * The dialog test starts the SDK first, and the logging test reads Robolectric's captured log.
 */
package com.dortevia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.dortevia.sdk.managers.SdkTestSupport;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void requestHelpersAppendPairsFindTextAndCheckPermissions() {
        // A LinkedHashMap keeps insertion order, so the URL must show mode, then dev, then build,
        // and end with 12.
        Map<String, Object> pairs = new LinkedHashMap<String, Object>();
        pairs.put("mode", "dev");
        pairs.put("build", 12);
        StringBuilder url = new StringBuilder("config");
        MiscUtils.appendMap(pairs, url);
        // the separators are hidden names (see README)
        assertTrue(url.toString().startsWith("config"));
        assertTrue(url.indexOf("mode") < url.indexOf("dev") && url.indexOf("dev") < url.indexOf("build"));
        assertTrue(url.toString().endsWith("12"));
        // Passing a null map must not throw; nothing about the builder is asserted afterward.
        MiscUtils.appendMap(null, url);

        assertTrue(MiscUtils.contains("config?mode", "?"));
        assertFalse(MiscUtils.contains("config", "?"));
        assertTrue(MiscUtils.jsonArrayContains(new JSONArray().put("opt-1").put("opt-2"), "opt-2"));
        assertFalse(MiscUtils.jsonArrayContains(new JSONArray().put("opt-1"), "opt-3"));

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric grants no permissions by default, so the check is false until the shadow
        // grants CAMERA.
        assertFalse(MiscUtils.hasPermission(app, "android.permission.CAMERA"));
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.CAMERA");
        assertTrue(MiscUtils.hasPermission(app, "android.permission.CAMERA"));
    }

    @Test
    public void dialogAndViewHelpersStyleWhatTheyAreGiven() {
        SdkTestSupport.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("hello").create();
        // A null dialog counts as not showing, and so does a dialog that was created but never
        // shown.
        assertFalse(UiUtils.isDialogShowing(null));
        assertFalse(UiUtils.isDialogShowing(dialog));
        dialog.show();
        assertTrue(UiUtils.isDialogShowing(dialog));
        UiUtils.setDialogGravity(dialog, Gravity.BOTTOM);
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        // Besides setting gravity, the helper must leave the flag bit with value 2 cleared in the
        // window attributes.
        assertEquals(0, dialog.getWindow().getAttributes().flags & 2);

        TextView text = UiUtils.styleTextView(new TextView(activity), "Level 2", 42, 8);
        assertEquals("Level 2", text.getText().toString());
        assertEquals(42, text.getId());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // The conversion uses the display density, so dpToPx(10) must equal 10 times that density,
        // within 0.01.
        assertEquals(UiUtils.dpToPx(10), 10 * activity.getResources().getDisplayMetrics().density, 0.01f);
    }

    @Test
    public void debugLinesAreWrittenOnlyWhenEnabledAndErrorsAlways() {
        ShadowLog.clear();
        Logger.getInstance().setDebugEnabled(false);
        Logger.debug("quiet line");
        Logger.getInstance().setDebugEnabled(true);
        Logger.debug("loud line");
        Logger.errorWithException("broken line", new Exception("cause"));
        StringBuilder written = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each entry is the numeric log level followed directly by the message, so a debug
            // line reads "3loud line" and an error line "6broken line".
            written.append(item.type).append(item.msg).append('\n');
        }
        assertFalse(written.toString().contains("quiet line"));
        assertTrue(written.toString().contains(Log.DEBUG + "loud line"));
        assertTrue(written.toString().contains(Log.ERROR + "broken line"));
        // The exception's message "cause" must also be logged, not just the error line itself.
        assertTrue(written.toString().contains("cause"));
    }

    @Test(expected = NullPointerException.class)
    public void okHttpStackRefusesAMissingUrlFactory() {
        new OkHttpStack(null);
    }
}
