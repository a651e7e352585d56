/*
 * Holds one outcome, a value or an error, that arrives later. Callbacks added before it settles
 * are queued and run when it does, those added afterwards run at once, and only the first resolve
 * or reject counts.
 */
package com.dortevia.sdk.utils.promises;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that arrives later: callbacks added before or after it settles hear of it once.
 */
public class Promise<T> {

    public interface Callback<T> {
        void onResolve(T value);

        void onReject(Exception error);
    }

    private final List<Callback<T>> callbacks = new ArrayList<Callback<T>>();
    private boolean settled = false;
    private T value;
    private Exception error;

    public synchronized void addCallback(Callback<T> callback) {
        if (settled) {
            deliver(callback);
        } else {
            callbacks.add(callback);
        }
    }

    public void resolve(T value) {
        settle(value, null);
    }

    public void reject(Exception error) {
        settle(null, error);
    }

    /**
     * Callbacks run while the lock is held. Because settled is already true, a callback that adds
     * another one on this thread gets it delivered at once instead of changing the list.
     */
    private synchronized void settle(T value, Exception error) {
        if (settled) {
            return;
        }
        settled = true;
        this.value = value;
        this.error = error;
        for (Callback<T> callback : callbacks) {
            deliver(callback);
        }
        callbacks.clear();
    }

    private void deliver(Callback<T> callback) {
        // Only a non-null error selects onReject, so reject(null) behaves as a resolve with a null
        // value.
        if (error != null) {
            callback.onReject(error);
        } else {
            callback.onResolve(value);
        }
    }
}
