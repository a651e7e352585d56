/*
 * Handles the reply to an analytics upload of one batch of data. On success, a non-empty response
 * replaces the extras of the current configuration. On failure, the batch becomes the buffer's
 * pending data again, merged with anything added in the meantime, and another flush is scheduled.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.network.JsonCallback;
import com.dortevia.sdk.utils.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsUploadHandler implements JsonCallback {
    final AnalyticsBuffer owner;
    final JSONObject data;

    AnalyticsUploadHandler(AnalyticsBuffer owner, JSONObject data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Logger.debug(StringCipher.decrypt(""));

        // A null or empty response leaves the current extras as they are instead of clearing them.
        if (response != null && response.length() > 0) {
            ConfigManager.getInstance().getCurrentConfig().setExtras(response);
        }
    }

    @Override
    public void onError(Exception exception) {
        Logger.errorWithException(StringCipher.decrypt(""), exception);
        // Put the unsent data back, under what was added since, so both are sent with the next flush
        JSONObject added = owner.pendingData;
        owner.pendingData = data;
        if (added != null) {
            Iterator<String> keys = added.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Because data is now the pending object, the merge lands in the buffer
                    // directly; newer values win on shared keys, e.g. old {a:1} plus newer
                    // {a:2,b:3} gives {a:2,b:3}. A key that fails to copy is logged and skipped.
                    data.put(key, added.get(key));
                } catch (JSONException e) {
                    Logger.errorWithException(StringCipher.decrypt(""), e);
                }
            }
        }

        owner.scheduleFlush();
    }
}
