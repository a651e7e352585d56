package com.dortevia.sdk.analytics;

import android.content.Context;

import com.dortevia.sdk.EventCache;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueue {

    private static final Integer       DEFAULT_FLUSH_DELAY    = 60;

    private static final Integer       SHORT_FLUSH_DELAY      = 5;

    private                    AnalyticsBuffer    store                                         = null;

    private SimpleDateFormat dateFormat = new SimpleDateFormat(e$b.罂(""));

    // Events which need to be saved before send
    ArrayList<JSONObject> pending = new ArrayList<>();
    private Date scheduledAt = null;

    public EventQueue(Context context) {
        this.store = new AnalyticsBuffer();
    }

    public AnalyticsBuffer getStore() {
        return this.store;
    }

    public void addObjectEvent(String event, Object value, JSONObject metadata) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger2.debug(e$b.罂("") + event + e$b.罂("") + value);
            try {
                JSONObject jsonEvent = buildEvent(e$b.罂(""), value, metadata);
                jsonEvent.put(e$b.罂(""), event);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger2.errorWithException(e$b.罂(""), e);
            }
        }
    }


    public void addNumberEvent(String event, Number value, JSONObject metadata) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger2.debug(e$b.罂("") + event + e$b.罂("") + value);
            try {
                JSONObject jsonEvent = buildEvent(e$b.罂(""), value, metadata);
                jsonEvent.put(e$b.罂(""), event);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger2.errorWithException(e$b.罂(""), e);
            }
        }
    }

    public void addEvent(String event) {
        addTimedEvent(event, null, null);
    }

    public void addTimedEvent(String event, Object value, JSONObject metadata) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger2.debug(e$b.罂("") + event + e$b.罂("") + value);
            try {
                JSONObject jsEvent = buildEvent(event, value, metadata);
                if (event.equals(e$b.罂("")) || event.equals(e$b.罂(""))) {
                    jsEvent.put(e$b.罂(""), dateFormat.format(new Date()));
                    jsEvent.put(e$b.罂(""), value);
                }
                enqueue(jsEvent);
            } catch (JSONException e) {
                Logger2.errorWithException(e$b.罂(""), e);
            }
        }
    }


    public void addStringEvent(String event, String data) {
        if (!ConfigManager.getInstance().isSdkEnabled())
            return;
        if (event != null) {
            Logger2.debug(e$b.罂("") + event + e$b.罂("") + data);
            try {
                JSONObject jsonEvent = buildEvent(e$b.罂(""), null, null);
                jsonEvent.put(e$b.罂(""), event);
                if (data != null)
                    jsonEvent.put(e$b.罂(""), data);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger2.errorWithException(e$b.罂(""), e);
            }
        }
    }

    private JSONObject buildEvent(String objective, Object val, JSONObject metadata) throws JSONException {

        if (objective == null)
            return null;

        ConfigManager cm = ConfigManager.getInstance();

        ConfigData configData = cm.getCurrentConfig();
        JSONObject event = new JSONObject();
        event.put(e$b.罂(""), objective);
        event.put(e$b.罂(""), dateFormat.format(new Date()));

        if (val != null)
            event.put(e$b.罂(""), val);

        if (configData != null && configData.getName() != null) {
            event.put(e$b.罂(""), configData.getName());
        }

        if (metadata != null) {
            event.put(e$b.罂(""), metadata);

        }

        // 0 in dev mode, 1 otherwise
        event.put(e$b.罂(""), cm.isDevMode() ? 0 : 1);

        return event;
    }

    private void enqueue(JSONObject event) {

        if (event == null) {
            return;
        }

        pending.add(event);

        EventCache.getInstance().saveEvents(pending);

        scheduleFlush();
    }

    public void loadEvents() {
        EventCache.getInstance().loadEvents(new CacheLoadCallback(this));
        store.register();
    }

    final void scheduleFlush() {
        if (scheduledAt == null && pending.size() > 0) {
            scheduledAt = new Date();
            // delay in seconds
            int delay = DEFAULT_FLUSH_DELAY;
            if (ConfigManager.getInstance().isDevMode()) {
                delay = SHORT_FLUSH_DELAY;
            }

            new Timer().schedule(new FlushTask(this), delay * 1000);
        }
    }

    public void flush() {

        if (!ConfigManager.getInstance().isSdkEnabled())
            return;

        scheduledAt = null;

        ConfigManager manager = ConfigManager.getInstance();

        ConfigData configData = manager.getCurrentConfig();
        String configName = null;

        if (configData != null)
            configName = configData.getName();

        if (pending.size() > 0 && configData != null && configName != null) {
            JSONArray apiEvents = new JSONArray();

            for (JSONObject event : pending) {
                try {
                    if (!event.has(e$b.罂("")))
                        event.put(e$b.罂(""), configName);
                    if (!event.has(e$b.罂(""))) {
                        if (ConfigManager.getInstance().isDevMode())
                            event.put(e$b.罂(""), 0);
                        else
                            event.put(e$b.罂(""), 1);
                    }
                    apiEvents.put(event);
                } catch (JSONException e) {
                    Logger2.errorWithException(e$b.罂(""), e);
                }
            }

            ArrayList eventsCopy = new ArrayList(pending);

            try {
                final JSONObject eventData = new JSONObject();
                if (manager.getAppKey() != null)
                    eventData.put(e$b.罂(""), manager.getAppKey());
                if (configName != null)
                    eventData.put(e$b.罂(""), configName);
                eventData.put(e$b.罂(""), apiEvents);

                manager.getApiClient().postEvents(eventData, new FlushCallback(this, eventsCopy));
                pending.clear();

                EventCache.getInstance().saveEvents(pending);

            } catch (Exception e) {
                Logger2.errorWithException(e$b.罂(""), e);
                pending.addAll(eventsCopy);
                EventCache.getInstance().saveEvents(pending);
                scheduleFlush();
            }
        } else {
            scheduleFlush();
        }
    }
}
