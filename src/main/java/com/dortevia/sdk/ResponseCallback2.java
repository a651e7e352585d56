package com.dortevia.sdk;

import org.json.JSONObject;

public interface ResponseCallback2 {
    void onResult(JSONObject result, Exception error);
}
