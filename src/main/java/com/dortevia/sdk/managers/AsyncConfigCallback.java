/*
 * Answers a config request made over the live dev connection. Once the promise resolves, the
 * config's raw JSON is wrapped under the request's method key, then under its callback key, and
 * sent back through SocketClient. A rejected promise or a failure to build the message is only
 * logged.
 */
package com.dortevia.sdk.managers;

import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.network.SocketClient;
import com.dortevia.sdk.network.StringDecoder;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.promises.Promise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a config requested over the live dev connection back to it, under the request's callback and method.
 */
class AsyncConfigCallback implements Promise.Callback<ConfigData> {
    final ConfigManager owner;
    final String callback;
    final String getOrPost;

    AsyncConfigCallback(final ConfigManager owner, final String callback, final String getOrPost) {
        this.owner = owner;
        this.callback = callback;
        this.getOrPost = getOrPost;
    }

    @Override
    public void onResolve(final ConfigData config) {
        try {
            // For example, with getOrPost "get" and callback "cb1", the message sent is {"cb1":
            // {"get": rawJson}}.
            JSONObject answer = new JSONObject().put(getOrPost, config.getRawJson());
            SocketClient.getInstance().emitMessage(new JSONObject().put(callback, answer));
        } catch (JSONException e) {
            Logger.errorWithException(StringDecoder.decode(""), e);
        }
    }

    @Override
    public void onReject(final Exception error) {
        Logger.errorWithException(StringDecoder.decode(""), error);
    }
}
