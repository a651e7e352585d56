/*
 * Socket disconnect listener: logs, then clears the client's roomId, so after a drop the client
 * holds no room until something sets it again.
 */
package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;

import com.dortevia.sdk.utils.Logger;

class DisconnectListener implements Emitter.Listener {

    final SocketClient client;


    DisconnectListener(SocketClient client) {
        this.client = client;
    }

    public void call(Object... args) {
        Logger.debug(StringDecoder.decode(""));
        client.roomId = null;
    }
}
