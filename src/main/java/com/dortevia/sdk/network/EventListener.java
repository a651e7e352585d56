package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.ConnectionManager;
import com.dortevia.sdk.utils.Logger2;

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
        Logger2.debug(TextDecoder.decode(""));

        JSONObject json = (JSONObject) args[0];
        ConfigManager.getInstance().requestConfigAsync(json.optString(TextDecoder.decode("")), json.optString(TextDecoder.decode("")), json.has(TextDecoder.decode("")) ? json.optString(TextDecoder.decode("")) : json.optString(TextDecoder.decode(""))
                , json.optJSONObject(TextDecoder.decode("")).optString(TextDecoder.decode("")));
        ConnectionManager.getInstance().setConnected(true);
    }
}
