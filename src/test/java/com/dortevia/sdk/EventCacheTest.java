/*
 * Checks EventCache, CacheTask and LoadCallback through one callback recorder. A JSON object is
 * written to the app's cache folder, read back under the hidden type name, refused under an
 * unknown type, deleted, and then not found. Null names and missing folders must reach the
 * callback as errors. A loaded raw JSON object must come back wrapped as ConfigData.
 */
package com.dortevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.managers.SdkTestSupport;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventCacheTest {

    private final EventCache cache = EventCache.getInstance();

    /** Keeps what a callback is handed. */
    static class Handed implements FileCallback, ObjectCallback, ResponseCallback {
        boolean called;
        Object result;
        Exception error;

        @Override public void onComplete(Exception error) { called = true; this.error = error; }

        @Override public void onResult(Object result, Exception error) { called = true; this.result = result; this.error = error; }

        @Override public void onResult(ConfigData result, Exception error) { onResult((Object) result, error); }
    }

    @Test
    public void writtenFileIsReadBackUnderTheCallersNameAndDeleted() throws Exception {
        Application app = SdkTestSupport.start();
        final Handed written = new Handed();
        // The write runs as a task and reports on the main thread, so the test waits for the flag
        // before reading.
        new CacheTask(new JSONObject().put("level", 3), "events.cache", app.getCacheDir(), written).execute();
        SdkTestSupport.awaitMain(() -> written.called);
        assertNull(written.error);

        // the type names are hidden; readFile compares the caller's type with them
        Handed read = new Handed();
        cache.readFile("events.cache", SdkTestSupport.HIDDEN, read);
        assertEquals(3, ((JSONObject) read.result).getInt("level"));

        Handed unknownType = new Handed();
        // An unrecognised type still completes the callback, but with no result.
        cache.readFile("events.cache", "csv", unknownType);
        assertTrue(unknownType.called);
        assertNull(unknownType.result);

        Handed deleted = new Handed();
        cache.deleteFile("events.cache", deleted);
        assertTrue(deleted.called);
        assertFalse(new File(app.getCacheDir(), "events.cache").exists());

        Handed missing = new Handed();
        // After the delete, reading the same name completes with a null result.
        cache.readFile("events.cache", SdkTestSupport.HIDDEN, missing);
        assertTrue(missing.called);
        assertNull(missing.result);
    }

    @Test
    public void deleteWithoutANameAndWriteToAMissingFolderReportErrors() throws Exception {
        Application app = SdkTestSupport.start();
        Handed noName = new Handed();
        // A null name is reported through the callback's error rather than thrown.
        cache.deleteFile(null, noName);
        assertNotNull(noName.error);

        final Handed badFolder = new Handed();
        // The folder does not exist, so the write fails and the failure arrives as the callback's
        // error.
        new CacheTask(new JSONObject(), "events.cache", new File(app.getCacheDir(), "missing"), badFolder).execute();
        SdkTestSupport.awaitMain(() -> badFolder.called);
        assertNotNull(badFolder.error);
    }

    @Test
    public void loadedConfigIsHandedOnAsConfigData() throws Exception {
        Handed handed = new Handed();
        JSONObject cached = new JSONObject().put(SdkTestSupport.HIDDEN, "app-key");
        // The ConfigData handed on keeps the very same raw JSON object, which is checked with
        // equals on the object.
        new LoadCallback(cache, handed).onResult(cached, null);
        assertEquals(cached, ((ConfigData) handed.result).getRawJson());

        Exception error = new Exception("unreadable");
        // On failure the result is null and the original exception object is passed through.
        new LoadCallback(cache, handed).onResult(null, error);
        assertNull(handed.result);
        assertEquals(error, handed.error);
    }
}
