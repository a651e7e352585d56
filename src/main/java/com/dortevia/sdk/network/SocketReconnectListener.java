/*
 * On a socket reconnect event it resets ConnectionManager, requests a fresh config with null
 * arguments, marks the connection as not connected, then clears pending items, in that order.
 */
package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.ConnectionManager;

class SocketReconnectListener implements Emitter.Listener {

	final SocketClient socketClient;

	SocketReconnectListener(final SocketClient socketClient) { this.socketClient = socketClient; }

	@Override
	public void call(Object... args) {
		ConnectionManager.getInstance().reset();
		ConfigManager.getInstance().requestConfig(null, null);
		ConnectionManager.getInstance().setConnected(false);
		ConfigManager.getInstance().clearPending();
	}

}
