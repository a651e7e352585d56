/*
 * Receives the events read back from the event cache, adds them to the owning queue's pending
 * list, then asks the queue to schedule a flush. An entry may be a JSON object or a string holding
 * JSON, and each bad entry is logged and skipped without stopping the rest. A load error, or a
 * null or empty array, leaves the queue unchanged and schedules nothing.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.ArrayCallback;
import com.dortevia.sdk.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class CacheLoadCallback implements ArrayCallback {
    final EventQueue owner;

    CacheLoadCallback(EventQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONArray result, Exception error) {
        if (error != null) {
            Logger.errorWithException(StringCipher.decrypt(""), error);
        } else if (result != null && result.length() > 0) {
            if (owner.pending == null)
                owner.pending = new ArrayList<>();

            Logger.debug(StringCipher.decrypt("") + result.length());
            for (int i = 0; i < result.length(); i++) {
                try {
                    Object feature = result.opt(i);
                    if (feature != null) {
                        JSONObject item;
                        if (feature instanceof JSONObject) item = (JSONObject) feature;
                        else item = new JSONObject((String) feature);
                        owner.pending.add(item);
                    }
                } catch (Exception e) {
                    Logger.errorWithException(StringCipher.decrypt(""), e);
                }
            }

            owner.scheduleFlush();
        }
    }
}
