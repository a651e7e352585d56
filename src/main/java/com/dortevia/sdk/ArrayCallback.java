/*
 * Receives a JSON array result, or the error that stopped it.
 */
package com.dortevia.sdk;

import org.json.JSONArray;

public interface ArrayCallback {
    void onResult(JSONArray result, Exception error);
}
