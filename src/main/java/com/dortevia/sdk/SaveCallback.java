package com.dortevia.sdk;

import com.dortevia.sdk.utils.Logger2;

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
            Logger2.errorWithException(StringTableC.decrypt(""), error);
        } else {
            Logger2.debug(StringTableC.decrypt(""));
        }
    }
}
