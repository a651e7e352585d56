/*
 * Turns the object read from the cache into a ConfigData for a ResponseCallback. A failed read, a
 * result that is not a JSONObject, or a failed ConfigData parse each yield a null result.
 */
package com.dortevia.sdk;

import com.dortevia.sdk.datatypes.ConfigData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the cached config on as a ConfigData, or the error that stopped it.
 */
class LoadCallback implements ObjectCallback {
    final EventCache owner;
    final ResponseCallback callback;

    LoadCallback(EventCache owner, ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result, Exception error) {
        // When readFile finds no file or cannot read it, the result and error are both null, so
        // the callback gets (null, null).
        if (error != null || !(result instanceof JSONObject)) {
            callback.onResult(null, error);
            return;
        }
        try {
            callback.onResult(new ConfigData((JSONObject) result), null);
        } catch (JSONException e) {
            callback.onResult(null, e);
        }
    }
}
