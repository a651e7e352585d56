/*
 * Logs each incoming message payload and hands it to client.showAlert. args[0] has to be a
 * JSONObject, since it is cast without a check.
 */
package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;

import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class MessageListener implements Emitter.Listener {
    final SocketClient client;


    MessageListener(SocketClient client) {
        this.client = client;
    }

    @Override
    public void call(Object... args) {
        JSONObject jsonObject = (JSONObject) args[0];
        Logger.debug(StringDecoder.decode("") + jsonObject.toString());

        client.showAlert(jsonObject);
    }
}
