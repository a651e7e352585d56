package com.dortevia.sdk.network;

import org.json.JSONObject;

/**
 * Receives the outcome of a data or event upload.
 */
public interface JsonCallback {
    void onSuccess(JSONObject response);

    void onError(Exception error);
}
