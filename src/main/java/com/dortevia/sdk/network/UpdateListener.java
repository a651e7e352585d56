/*
 * For each update payload it logs the JSON, passes it to client.dismissIfMatched, then tells
 * ConnectionManager to process its queue. The queue is processed only after the dismissal check
 * has run.
 */
package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;

import com.dortevia.sdk.managers.ConnectionManager;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class UpdateListener implements Emitter.Listener {

    final SocketClient client;


    UpdateListener(SocketClient client) {
        this.client = client;
    }

    public void call(Object... args) {
        JSONObject jsonObject = (JSONObject) args[0];
        Logger.debug(StringDecoder.decode("") + jsonObject.toString());
        client.dismissIfMatched(jsonObject);
        ConnectionManager.getInstance().processQueue();
    }
}
