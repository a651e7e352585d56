package com.dortevia.sdk.network;

import com.dortevia.sdk.datatypes.ConfigData;

/**
 * Receives the outcome of a config request.
 */
public interface ConfigCallback {
    void onSuccess(ConfigData config);

    void onError(Exception error);
}
