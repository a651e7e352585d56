package com.dortevia.sdk;

import org.json.JSONArray;

/**
 * Hands the cached event array on, or the error that stopped it.
 */
class ArrayLoadCallback implements ObjectCallback {
    final EventCache owner;
    final ArrayCallback callback;

    ArrayLoadCallback(EventCache owner, ArrayCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result, Exception error) {
        callback.onResult(result instanceof JSONArray ? (JSONArray) result : null, error);
    }
}
