package com.dortevia.sdk;

import com.dortevia.sdk.utils.Logger;

/**
 * Logs the outcome of a cache file being written or deleted.
 */
class SaveCallback implements FileCallback {
    final EventCache owner;

    SaveCallback(EventCache owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Exception error) {
        if (error != null) {
            Logger.errorWithException(StringTableC.decrypt(""), error);
        } else {
            Logger.debug(StringTableC.decrypt(""));
        }
    }
}
