package com.dortevia.sdk.analytics;

import com.dortevia.sdk.network.JsonCallback;
import com.dortevia.sdk.utils.Logger2;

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
        Logger2.debug(e$b.罂(""));
    }

    @Override
    public void onFailure(Exception error) {
        Logger2.errorWithException(e$b.罂(""), error);
        owner.pending.addAll(pendingEvents);
        owner.scheduleFlush();
    }
}
