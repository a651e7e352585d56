package com.dortevia.sdk.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import com.dortevia.sdk.EventCache;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects metadata and uploads it in one batch once the flush timer fires.
 */
public class AnalyticsBuffer {
    JSONObject pendingData;

    Boolean timerScheduled = false;

    // allowed metadata keys mapped to the type their values must have
    private static Map<String, String> allowedKeys;

    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        map.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        map.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        map.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        map.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        map.put(StringCipher.decrypt(""),
                StringCipher.decrypt(""));
        map.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        map.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        allowedKeys = Collections.<String, String>unmodifiableMap(map);
    }

    public void addData(final JSONObject metaData) {
        // check if sdk is enabled
        if (!ConfigManager.getInstance().isSdkEnabled()) {
            return;
        }
        if (metaData != null) {
            if (pendingData == null) {
                pendingData = new JSONObject();
            }

            Iterator<String> metaDataIterator = metaData.keys();

            while (metaDataIterator.hasNext()) {
                String key = metaDataIterator.next();
                try {
                    // check the allowed keys map
                    if (allowedKeys.containsKey(key)) {
                        // validate the value against the allowed value type
                        Object validatedValue = validateValue(allowedKeys.get(key), metaData.get(key));
                        if (validatedValue != null) {
                            pendingData.put(key, validatedValue);
                        } else {
                            Logger.warn(StringCipher.decrypt(
                                    "") + key + StringCipher.decrypt("") + allowedKeys.get(key));
                        }
                    } else if (key.equals(StringCipher.decrypt(""))) {
                        // if we already hold an object under this key, merge into it
                        if (pendingData.has(StringCipher.decrypt(""))) {
                            JSONObject existingNested = pendingData.getJSONObject(key);
                            JSONObject incomingNested = metaData.getJSONObject(key);

                            // copy all entries
                            Iterator<String> incomingIterator = incomingNested.keys();
                            while (incomingIterator.hasNext()) {
                                String nestedKey = incomingIterator.next();
                                Object nestedValue = incomingNested.get(nestedKey);
                                existingNested.put(nestedKey, nestedValue);
                            }
                        } else {
                            // we didn't have this yet, add it as a JSONObject
                            pendingData.put(key, metaData.getJSONObject(key));
                        }
                    } else {
                        Logger.warn(StringCipher.decrypt(
                                "") + key + StringCipher.decrypt(""));
                    }
                } catch (Exception e) {
                    // a failure on one key does not stop the remaining keys
                    Logger.errorWithException(StringCipher.decrypt(""), e);
                }
            }
            Logger.debug(StringCipher.decrypt("") + pendingData.toString());
            scheduleFlush();
        }
    }

    public void register() {
        EventCache.getInstance().loadSessions(new AnalyticsResponseHandler(this));
    }

    final void scheduleFlush() {
        // hand the pending data to the event queue
        EventCache.getInstance().saveSession(pendingData);

        // if we don't have a timer scheduled, schedule one
        if (!timerScheduled) {
            timerScheduled = true;
            // flush 60 seconds from now
            Timer timer = new Timer();
            timer.schedule(new FlushTask(this), 60 * 1000);
        }

    }

    // returns the value if it has the expected type, otherwise null
    private Object validateValue(String type, Object obj) throws Exception {
        if (type == null || obj == null) {
            throw new Exception(StringCipher.decrypt(""));
        } else if (type.equals(StringCipher.decrypt("")) && obj instanceof String) {
            return obj;
        } else if (type.equals(StringCipher.decrypt(""))
                && obj instanceof Number) {
            return obj;
        } else if (type.equals(StringCipher.decrypt(""))
                && obj instanceof JSONObject) {
            return obj;
        } else {
            return null;
        }
    }

    public void flush() {

            // check if sdk is enabled
            if (!ConfigManager.getInstance().isSdkEnabled()) {
                return;
            }
            if (pendingData == null) {
                return;
            }

            try {
                // copy the data
                JSONObject newPendingData = new JSONObject(pendingData.toString());

                // attempt to upload it
                try {
                    ConfigManager configManager = ConfigManager.getInstance();
                    ConfigData lastKnownConfig = configManager.getCurrentConfig();


                    if ((lastKnownConfig == null || pendingData == null || pendingData.length() <= 0)) {
                        if (lastKnownConfig == null) {
                            scheduleFlush();
                        }
                        return;
                    }

                    JSONObject output = new JSONObject();

                    JSONObject extras = lastKnownConfig.getExtras();
                    if (configManager.getAppKey() != null) {
                        output.put(StringCipher.decrypt(""), configManager.getAppKey());
                    }
                    if (lastKnownConfig.getName() != null) {
                        output.put(StringCipher.decrypt(""), lastKnownConfig.getName());
                    }
                    if (lastKnownConfig.getSettings() != null) {
                        output.put(StringCipher.decrypt(""), lastKnownConfig.getSettings().getString(StringCipher.decrypt("")));
                    }
                    //Adding designated fields to push json
                    output.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
                    output.put(StringCipher.decrypt(""), pendingData);
                    // copy one field from the config extras when it is present
                    if (extras != null && extras.has(StringCipher.decrypt(""))) {
                        try {
                            output.put(StringCipher.decrypt(""), extras.getString(StringCipher.decrypt("")));
                        } catch (JSONException e) {
                            Logger.errorWithException(StringCipher.decrypt(""), e);
                        }
                    }
                    configManager.getApiClient().postData(output, new AnalyticsUploadHandler(this, newPendingData));
                    pendingData = null;
                    EventCache.getInstance().clearSessions();
                } catch (Exception e) {
                    Logger.errorWithException(StringCipher.decrypt(""), e);
                    // if we hit an error copy the data back into pending data
                    pendingData = newPendingData;
                    // reschedule the flush
                    scheduleFlush();
                }
            } catch (JSONException e) {
                Logger.errorWithException(StringCipher.decrypt(""), e);
                scheduleFlush();
            }

    }
}
