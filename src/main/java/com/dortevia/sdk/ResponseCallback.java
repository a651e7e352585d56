/*
 * Receives a ConfigData result, or the error that stopped it.
 */
package com.dortevia.sdk;

import com.dortevia.sdk.datatypes.ConfigData;

public interface ResponseCallback {
    void onResult(ConfigData result, Exception error);
}
