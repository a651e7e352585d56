/*
 * Checks AnalyticsBuffer, the pending user data. Only the allowed hidden key is kept, and a value
 * of the wrong type is ignored. Data restored from cache replaces the pending object. A failed
 * upload puts the sent data back unless newer data was added since. A successful upload's answer
 * becomes the extras of the current config.
 */
package com.dortevia.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.managers.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBufferTest {

    private static final String KEY = SdkTestSupport.HIDDEN;

    @Test
    public void userDataKeepsAllowedKeysWithValuesOfTheirType() throws Exception {
        SdkTestSupport.start();
        AnalyticsBuffer store = new AnalyticsBuffer();
        // The unknown key nickname is dropped, while the allowed key is kept.
        store.addData(new JSONObject().put(KEY, "gold").put("nickname", "ace"));
        assertEquals("gold", store.pendingData.get(KEY));
        assertFalse(store.pendingData.has("nickname"));

        // A boolean is refused, and the earlier string stays.
        store.addData(new JSONObject().put(KEY, true));
        assertEquals("gold", store.pendingData.get(KEY));

        // A number is accepted and replaces the string.
        store.addData(new JSONObject().put(KEY, 7));
        assertEquals(7, store.pendingData.get(KEY));
    }

    @Test
    public void cachedDataIsRestoredAFailedUploadPutsItBackAndAnAnswerBecomesConfigExtras() throws Exception {
        SdkTestSupport.start();
        ConfigData config = SdkTestSupport.deliverConfig(new JSONObject().put(KEY, "main-config"));
        AnalyticsBuffer store = new AnalyticsBuffer();
        JSONObject cached = new JSONObject().put(KEY, "silver");
        // The cached object itself becomes pendingData, not a copy.
        new AnalyticsResponseHandler(store).onResult(cached, null);
        assertSame(cached, store.pendingData);

        // A separate copy, so the restore can be told apart from the cached object by identity.
        JSONObject sent = new JSONObject(cached.toString());
        AnalyticsUploadHandler upload = new AnalyticsUploadHandler(store, sent);
        // Nothing was added since the send, so the sent object is put back as pendingData.
        upload.onError(new Exception("offline"));
        assertSame(sent, store.pendingData);

        AnalyticsBuffer addedSince = new AnalyticsBuffer();
        addedSince.addData(new JSONObject().put(KEY, 9));
        // A value added after the send wins over the sent value when the upload fails.
        new AnalyticsUploadHandler(addedSince, new JSONObject().put(KEY, "silver")).onError(new Exception("offline"));
        assertEquals(9, addedSince.pendingData.get(KEY));

        // The answer object becomes the extras of the config delivered earlier.
        JSONObject answer = new JSONObject().put("segment", "b");
        upload.onSuccess(answer);
        assertSame(answer, config.getExtras());
    }
}
