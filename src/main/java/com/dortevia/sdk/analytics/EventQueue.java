/*
 * Collects analytics events as JSON objects in a pending list, writes that list to the event cache
 * after each addition, and sends the list in batches on a timer. Each add method returns early
 * when the SDK is disabled, builds the shared fields through buildEvent, and hands the result to
 * enqueue, which saves the list and calls scheduleFlush. scheduleFlush arms one timer at a time,
 * tracked by scheduledAt. flush clears that marker and posts every pending event with the app key
 * and config name, handing a copy of the batch to FlushCallback so a failed post can put the
 * events back. loadEvents restores cached events through CacheLoadCallback.
 */
package com.dortevia.sdk.analytics;

import android.content.Context;

import com.dortevia.sdk.EventCache;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueue {

    /**
     * Delay in seconds outside dev mode; scheduleFlush multiplies it by 1000, so 60 becomes a
     * 60000 ms timer delay.
     */
    private static final Integer       DEFAULT_FLUSH_DELAY    = 60;

    /**
     * Delay in seconds in dev mode, giving a 5000 ms timer.
     */
    private static final Integer       SHORT_FLUSH_DELAY      = 5;

    private                    AnalyticsBuffer    store                                         = null;

    /**
     * Shared formatter for the timestamp buildEvent writes into every event and for the extra
     * timestamp in addTimedEvent.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(StringCipher.decrypt(""));

    // Events which need to be saved before send
    ArrayList<JSONObject> pending = new ArrayList<>();
    /**
     * Set when a flush timer is armed and cleared at the start of flush. While it is non-null,
     * scheduleFlush arms no further timer, so events added in the meantime go out in the same
     * batch.
     */
    private Date scheduledAt = null;

    public EventQueue(Context context) {
        this.store = new AnalyticsBuffer();
    }

    public AnalyticsBuffer getStore() {
        return this.store;
    }

    /**
     * Records the event under a fixed objective and stores the caller's event name in a separate
     * field. A null name is ignored, and a JSON failure is logged and drops the event.
     */
    public void addObjectEvent(String event, Object value, JSONObject metadata) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger.debug(StringCipher.decrypt("") + event + StringCipher.decrypt("") + value);
            try {
                JSONObject jsonEvent = buildEvent(StringCipher.decrypt(""), value, metadata);
                jsonEvent.put(StringCipher.decrypt(""), event);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger.errorWithException(StringCipher.decrypt(""), e);
            }
        }
    }


    /**
     * Same path as addObjectEvent, typed for numeric values.
     */
    public void addNumberEvent(String event, Number value, JSONObject metadata) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger.debug(StringCipher.decrypt("") + event + StringCipher.decrypt("") + value);
            try {
                JSONObject jsonEvent = buildEvent(StringCipher.decrypt(""), value, metadata);
                jsonEvent.put(StringCipher.decrypt(""), event);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger.errorWithException(StringCipher.decrypt(""), e);
            }
        }
    }

    /**
     * A plain event with no value or metadata, passed through addTimedEvent.
     */
    public void addEvent(String event) {
        addTimedEvent(event, null, null);
    }

    /**
     * Unlike the other add methods, this one passes the event name itself to buildEvent as the
     * objective.
     */
    public void addTimedEvent(String event, Object value, JSONObject metadata) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger.debug(StringCipher.decrypt("") + event + StringCipher.decrypt("") + value);
            try {
                JSONObject jsEvent = buildEvent(event, value, metadata);
                // For two particular event names, a second timestamp and the value are also
                // written into further fields.
                if (event.equals(StringCipher.decrypt("")) || event.equals(StringCipher.decrypt(""))) {
                    jsEvent.put(StringCipher.decrypt(""), dateFormat.format(new Date()));
                    jsEvent.put(StringCipher.decrypt(""), value);
                }
                enqueue(jsEvent);
            } catch (JSONException e) {
                Logger.errorWithException(StringCipher.decrypt(""), e);
            }
        }
    }


    /**
     * The data field is written only when data is non-null, so a null string gives an event with
     * just the name and the shared fields.
     */
    public void addStringEvent(String event, String data) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger.debug(StringCipher.decrypt("") + event + StringCipher.decrypt("") + data);
            try {
                JSONObject jsonEvent = buildEvent(StringCipher.decrypt(""), null, null);
                jsonEvent.put(StringCipher.decrypt(""), event);
                if (data != null)
                    jsonEvent.put(StringCipher.decrypt(""), data);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger.errorWithException(StringCipher.decrypt(""), e);
            }
        }
    }

    /**
     * Returns null for a null objective, and enqueue then ignores it. Otherwise the event holds
     * the objective, the current timestamp, the value if non-null, the config name if one is
     * known, the metadata if given, and a 0 or 1 mode flag.
     */
    private JSONObject buildEvent(String objective, Object val, JSONObject metadata) throws JSONException {

        if (objective == null)
            return null;

        ConfigManager cm = ConfigManager.getInstance();

        ConfigData configData = cm.getCurrentConfig();
        JSONObject event = new JSONObject();
        event.put(StringCipher.decrypt(""), objective);
        event.put(StringCipher.decrypt(""), dateFormat.format(new Date()));

        if (val != null)
            event.put(StringCipher.decrypt(""), val);

        if (configData != null && configData.getName() != null) {
            event.put(StringCipher.decrypt(""), configData.getName());
        }

        if (metadata != null) {
            event.put(StringCipher.decrypt(""), metadata);

        }

        // 0 in dev mode, 1 otherwise
        event.put(StringCipher.decrypt(""), cm.isDevMode() ? 0 : 1);

        return event;
    }

    /**
     * Saves the whole pending list, not just the new event, after every addition, so loadEvents
     * can restore it later.
     */
    private void enqueue(JSONObject event) {

        if (event == null) {
            return;
        }

        pending.add(event);

        EventCache.getInstance().saveEvents(pending);

        scheduleFlush();
    }

    /**
     * Cached events arrive through CacheLoadCallback, which appends them to pending and may
     * schedule a flush. The buffer is registered right after the load is requested.
     */
    public void loadEvents() {
        EventCache.getInstance().loadEventArray(new CacheLoadCallback(this));
        store.register();
    }

    final void scheduleFlush() {
        // Arms a timer only when none is armed and there is something to send, so an empty list
        // schedules nothing.
        if (scheduledAt == null && pending.size() > 0) {
            scheduledAt = new Date();
            // delay in seconds
            int delay = DEFAULT_FLUSH_DELAY;
            if (ConfigManager.getInstance().isDevMode()) {
                delay = SHORT_FLUSH_DELAY;
            }

            // Each call creates a new Timer running FlushTask. The scheduledAt check above keeps
            // this to one armed timer at a time.
            new Timer().schedule(new FlushTask(this), delay * 1000);
        }
    }

    public void flush() {

        if (!ConfigManager.getInstance().isSdkEnabled())
            return;

        // Cleared first so that any scheduleFlush call later in this method, or from the
        // callbacks, can arm a new timer.
        scheduledAt = null;

        ConfigManager manager = ConfigManager.getInstance();

        ConfigData configData = manager.getCurrentConfig();
        String configName = null;

        if (configData != null)
            configName = configData.getName();

        // With no pending events or no config name, nothing is sent. scheduleFlush then re-arms
        // the timer if events are waiting, so events queued before a config exists are retried
        // after each delay.
        if (pending.size() > 0 && configData != null && configName != null) {
            JSONArray apiEvents = new JSONArray();

            for (JSONObject event : pending) {
                try {
                    // Adds a config name and a 0/1 mode flag to any event that lacks them. An
                    // event whose update fails is logged and left out of the posted array, but it
                    // stays in the copy kept for retry.
                    if (!event.has(StringCipher.decrypt("")))
                        event.put(StringCipher.decrypt(""), configName);
                    if (!event.has(StringCipher.decrypt(""))) {
                        if (ConfigManager.getInstance().isDevMode())
                            event.put(StringCipher.decrypt(""), 0);
                        else
                            event.put(StringCipher.decrypt(""), 1);
                    }
                    apiEvents.put(event);
                } catch (JSONException e) {
                    Logger.errorWithException(StringCipher.decrypt(""), e);
                }
            }

            // FlushCallback gets this copy so a failed post can restore the events. Clearing
            // pending means events added during the post start a new batch.
            ArrayList eventsCopy = new ArrayList(pending);
            pending.clear();

            try {
                final JSONObject eventData = new JSONObject();
                if (manager.getAppKey() != null)
                    eventData.put(StringCipher.decrypt(""), manager.getAppKey());
                if (configName != null)
                    eventData.put(StringCipher.decrypt(""), configName);
                eventData.put(StringCipher.decrypt(""), apiEvents);

                manager.getApiClient().postEvent(eventData, new FlushCallback(this, eventsCopy));

                // Saves pending as it is now, so the cache no longer holds the events just handed
                // to the post.
                EventCache.getInstance().saveEvents(pending);

            } catch (Exception e) {
                // If building the payload or starting the post throws, the batch goes back into
                // pending, is saved again, and a new flush is scheduled.
                Logger.errorWithException(StringCipher.decrypt(""), e);
                pending.addAll(eventsCopy);
                EventCache.getInstance().saveEvents(pending);
                scheduleFlush();
            }
        } else {
            scheduleFlush();
        }
    }
}
