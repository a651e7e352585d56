package com.dortevia.sdk.analytics;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.network.JsonCallback;
import com.dortevia.sdk.utils.Logger;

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
        Logger.debug(AnalyticsBuffer.StringCipher.decrypt(""));

        if (response != null && response.length() > 0) {
            ConfigManager.getInstance().getCurrentConfig().enqueue(response);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        Logger.errorWithException(AnalyticsBuffer.StringCipher.decrypt(""), exception);
        // Put the unsent data back so it is sent with the next flush
        owner.pendingData = data;

        owner.scheduleFlush();
    }
}
