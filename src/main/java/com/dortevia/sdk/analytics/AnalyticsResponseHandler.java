package com.dortevia.sdk.analytics;

import com.dortevia.sdk.SessionCallback;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * Logs a failed response, or stores the received data on the buffer and schedules a flush.
 */
class AnalyticsResponseHandler implements SessionCallback {
    final AnalyticsBuffer owner;
    AnalyticsResponseHandler(AnalyticsBuffer owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject data, Exception exception) {
        if (exception != null) {
            Logger.errorWithException(StringCipher.decrypt(""), exception);
        } else if (data != null) {
            owner.pendingData = data;

            owner.scheduleFlush();
        }
    }
}
