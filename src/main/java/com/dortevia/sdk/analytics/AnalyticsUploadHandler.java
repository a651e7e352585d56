package com.dortevia.sdk.analytics;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.network.BufferedSource;
import com.dortevia.sdk.utils.Logger2;

import org.json.JSONObject;

class AnalyticsUploadHandler implements BufferedSource {
    final AnalyticsBuffer owner;
    final JSONObject data;

    AnalyticsUploadHandler(AnalyticsBuffer owner, JSONObject data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Logger2.debug(StringCipher.decrypt(""));

        if (response != null && response.length() > 0) {
            ConfigManager.getInstance().getCurrentConfig().setExtras(response);
        }
    }

    @Override
    public void onError(Exception exception) {
        Logger2.errorWithException(StringCipher.decrypt(""), exception);
        // Put the unsent data back so it is sent with the next flush
        owner.pendingData = data;

        owner.scheduleFlush();
    }
}
