package com.dortevia.sdk.analytics;

import java.util.TimerTask;

/**
 * Runs the flush of the event queue or of the user-data buffer that scheduled it.
 */
class FlushTask extends TimerTask {
    final EventQueue queue;
    final AnalyticsBuffer buffer;

    FlushTask(EventQueue queue) {
        this.queue = queue;
        this.buffer = null;
    }

    FlushTask(AnalyticsBuffer buffer) {
        this.queue = null;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        if (buffer != null) {
            buffer.timerScheduled = false;
            buffer.flush();
        } else {
            queue.flush();
        }
    }
}
