package com.dortevia.sdk;

import org.json.JSONObject;

/**
 * Hands the cached session data on, or the error that stopped it.
 */
class LoadSessionCallback implements ObjectCallback {
    final EventCache owner;
    final SessionCallback callback;

    LoadSessionCallback(EventCache owner, SessionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result, Exception error) {
        callback.onResult(result instanceof JSONObject ? (JSONObject) result : null, error);
    }
}
