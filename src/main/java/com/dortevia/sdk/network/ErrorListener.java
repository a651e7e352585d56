/*
 * Logs socket errors through Logger; the first argument is cast to Exception, so the emitter has
 * to pass one as args[0] or the cast throws.
 */
package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;

import com.dortevia.sdk.utils.Logger;

class ErrorListener implements Emitter.Listener {
    final SocketClient client;


    ErrorListener(SocketClient client) {
        this.client = client;
    }

    @Override
    public void call(Object... args) {
        Logger.errorWithException(StringDecoder.decode(""), (Exception) args[0]);
    }
}
