/*
 * Handles the result of posting a batch from EventQueue.flush. Success only logs; on error, the
 * batch copy is appended back to the queue's pending list and another flush is scheduled, so those
 * events go out again with the next batch.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.network.JsonCallback;
import com.dortevia.sdk.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

class FlushCallback implements JsonCallback {
    final ArrayList pendingEvents;
    final EventQueue owner;

    FlushCallback(EventQueue owner, ArrayList pendingEvents) {
        this.owner = owner;
        this.pendingEvents = pendingEvents;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Logger.debug(StringCipher.decrypt(""));
    }

    @Override
    public void onError(Exception error) {
        Logger.errorWithException(StringCipher.decrypt(""), error);
        owner.pending.addAll(pendingEvents);
        owner.scheduleFlush();
    }
}
