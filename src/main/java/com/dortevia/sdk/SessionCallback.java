/*
 * Receives a session JSON object, or the error that stopped it.
 */
package com.dortevia.sdk;

import org.json.JSONObject;

public interface SessionCallback {
    void onResult(JSONObject result, Exception error);
}
