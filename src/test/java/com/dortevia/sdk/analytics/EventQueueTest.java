/*
 * Checks EventQueue. Each kind of event adds one entry and a null event adds none. Without an API
 * client, a flush keeps each event exactly once, even when repeated. A failed post puts the sent
 * events back. When cached events are restored, entries that cannot be parsed are skipped.
 */
package com.dortevia.sdk.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dortevia.sdk.managers.SdkTestSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

    @Test
    public void eventsOfEachKindAreQueuedAndANullEventIsNot() throws Exception {
        Application app = SdkTestSupport.start();
        EventQueue queue = new EventQueue(app);
        queue.addEvent("open");
        queue.addTimedEvent("level", 12, new JSONObject().put("world", 2));
        queue.addStringEvent("choice", "red");
        queue.addNumberEvent("score", 1500, null);
        queue.addObjectEvent("cart", new JSONObject().put("items", 2), null);
        queue.addEvent(null);
        // Five calls add events and the null event adds none.
        assertEquals(5, queue.pending.size());
    }

    @Test
    public void failedFlushKeepsEachEventOnceAndAFailedPostRequeuesIt() throws Exception {
        Application app = SdkTestSupport.start();
        // a config with a name lets the flush post; the API client is never made here (see README)
        SdkTestSupport.deliverConfig(new JSONObject().put(SdkTestSupport.HIDDEN, "main-config"));
        EventQueue queue = new EventQueue(app);
        queue.addEvent("open");
        queue.addEvent("close");

        // Even when the flush cannot post, the events stay and are not duplicated, which the
        // second flush confirms.
        queue.flush();
        assertEquals(2, queue.pending.size());
        queue.flush();
        assertEquals(2, queue.pending.size());

        ArrayList<JSONObject> sent = new ArrayList<JSONObject>(queue.pending);
        queue.pending.clear();
        // Simulates a post that took the events and then failed; onError puts both back.
        new FlushCallback(queue, sent).onError(new Exception("offline"));
        assertEquals(2, queue.pending.size());
    }

    @Test
    public void cachedEventsAreRestoredAndUnreadableOnesSkipped() throws Exception {
        Application app = SdkTestSupport.start();
        EventQueue queue = new EventQueue(app);
        // Holds a JSON object, a JSON string and an unparsable string. Only the first two are
        // restored.
        JSONArray cached = new JSONArray()
                .put(new JSONObject().put("event", "open"))
                .put("{\"event\":\"close\"}")
                .put("not json");
        new CacheLoadCallback(queue).onResult(cached, null);
        assertEquals(2, queue.pending.size());
    }
}
