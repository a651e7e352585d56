/*
 * Receives the outcome of a config request. A success becomes ConfigManager's current config,
 * updates dev mode, releases held experiment requests and then resolves the promise. An error is
 * logged and rejects the promise; a null promise is simply skipped.
 */
package com.dortevia.sdk.managers;

import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.network.ConfigCallback;
import com.dortevia.sdk.network.StringDecoder;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.promises.Promise;

@SuppressWarnings("unchecked")
class ConfigRequestListener implements ConfigCallback {
    final ConfigManager owner;
    final Promise<ConfigData> promise;

    ConfigRequestListener(final ConfigManager owner, final Promise<?> promise) {
        this.owner = owner;
        // This cast is unchecked, so the caller must pass a promise meant for ConfigData; a wrong
        // type only surfaces where a resolved value is used.
        this.promise = (Promise<ConfigData>) promise;
    }

    @Override
    public void onSuccess(final ConfigData config) {
        owner.currentConfig = config;
        owner.updateDevMode(false, config);
        owner.flushPendingExperiments();
        if (promise != null) {
            promise.resolve(config);
        }
    }

    @Override
    public void onError(final Exception error) {
        Logger.errorWithException(StringDecoder.decode(""), error);
        if (promise != null) {
            promise.reject(error);
        }
    }
}
