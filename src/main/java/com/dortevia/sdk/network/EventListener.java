/*
 * Handles an incoming event payload. When the first argument is present, it reads string fields
 * from the JSON object and passes them to ConfigManager's asynchronous config request. Only after
 * that request is started does it mark ConnectionManager as connected.
 */
package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.ConnectionManager;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class EventListener implements Emitter.Listener {

    final SocketClient client;


    EventListener(SocketClient client) {
        this.client = client;
    }

    public void call(Object... args) {
        if (args[0] == null) {
            return;
        }
        Logger.debug(StringDecoder.decode(""));

        JSONObject json = (JSONObject) args[0];
        // optString returns a default instead of throwing for absent keys. The third argument
        // takes one key's value when the payload has that key and another key's otherwise, and the
        // last one is read from a nested object.
        ConfigManager.getInstance().requestConfigAsync(json.optString(StringDecoder.decode("")), json.optString(StringDecoder.decode("")), json.has(StringDecoder.decode("")) ? json.optString(StringDecoder.decode("")) : json.optString(StringDecoder.decode(""))
                , json.optJSONObject(StringDecoder.decode("")).optString(StringDecoder.decode("")));
        ConnectionManager.getInstance().setConnected(true);
    }
}
