package com.dortevia.sdk.managers;

/**
 * The state of the live dev connection: while it is connected, an update from the server
 * hands the pending experiment requests on.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    private boolean connected = false;

    private ConnectionManager() {}

    public static ConnectionManager getInstance() {
        return instance;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public synchronized void reset() {
        connected = false;
    }

    public synchronized void processQueue() {
        if (connected) {
            ConfigManager.getInstance().flushPendingExperiments();
        }
    }
}
