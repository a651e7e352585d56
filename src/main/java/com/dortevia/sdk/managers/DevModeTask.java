package com.dortevia.sdk.managers;

import com.dortevia.sdk.network.SocketClient;

/**
 * Starts the live dev-mode connection on the main thread.
 */
class DevModeTask implements Runnable {
    final ConfigManager owner;

    DevModeTask(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SocketClient.getInstance().connect();
    }
}
