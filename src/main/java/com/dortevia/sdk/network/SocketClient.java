/*
 * Keeps one socket.io connection for the SDK as an eager singleton. connect takes its URL from the
 * api client's buildUrl and, on the first call only, attaches seven listeners, each built with
 * this instance, and connects. emitIdentity and emitMessage send over that socket, while
 * showAlert, dismissAlert and dismissIfMatched manage the dialog field, which marks an alert on
 * screen.
 */
package com.dortevia.sdk.network;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

	private static final SocketClient instance = new SocketClient();

	public static SocketClient getInstance() {
		return instance;
	}

	private Socket socket = null;
	String roomId = null;

	private SocketClient() {
	}

	public void connect() {
		// Build the URL to connect to, then set up the socket and its listeners once.
		final String url = ConfigManager.getInstance().getApiClient().buildUrl();
		// Later calls neither rebuild nor reconnect the socket, even if buildUrl now gives another
		// URL.
		if (socket == null) {
			try {
				socket = IO.socket(url);
			} catch (URISyntaxException e) {
				Logger.errorWithException(StringDecoder.decode(""), e);
			}
			// All handlers are attached before socket.connect, so events arriving as soon as the
			// connection opens reach them.
			socket.on(StringDecoder.decode(""), new ConnectListener(this)).on(
					StringDecoder.decode(""), new DisconnectListener(this)).on(
					StringDecoder.decode(""), new ErrorListener(this)).on(
					StringDecoder.decode(""), new MessageListener(this)).on(
					StringDecoder.decode(""), new UpdateListener(this)).on(
					StringDecoder.decode(""), new EventListener(this)).on(
					StringDecoder.decode(""), new SocketReconnectListener(this));

			Logger.debug(StringDecoder.decode("") + url);
			socket.connect();
		}
	}

	// ---- Specific Methods ---- //

	/*
	  This sends the users identity to the server.
     */
	final void emitIdentity() {
		final Map<String, Object> identity =
				ConfigManager.getInstance().getDataStore().getInfo();
		if (socket != null) {
			// Nothing is sent unless the socket exists and the identity holds the room key; the
			// prefixed value replaces that entry, the whole map goes out as one JSONObject, and
			// roomId keeps the value.
			if (identity != null && identity.containsKey(StringDecoder.decode(""))) {
				final String newRoom = StringDecoder.decode("") + identity.get(StringDecoder.decode(""));
				identity.put(StringDecoder.decode(""), newRoom);
				socket.emit(
						StringDecoder.decode(""), new Object[]{new JSONObject(identity)});
				roomId = newRoom;
				Logger.debug(StringDecoder.decode("") + roomId);
			}
		}
	}

	/**
	 * showAlert posts only while this is null; dismissAlert and dismissIfMatched set it back to
	 * null.
	 */
	AlertDialog dialog = null;

	/**
	 * On an incoming message, open the provided alert.
	 *
	 * @param fromPusher (JSONObject)  - This is the alert JSON blob.
	 */
	final void showAlert(final JSONObject fromPusher) {
		final ConfigManager configManager = ConfigManager.getInstance();
		if (configManager.isSdkEnabled() && configManager.getAppContext() != null) {
			if (fromPusher != null && dialog == null) {
				// Posting to the main looper lets AlertRunnable build its dialog on the UI thread
				// whatever thread calls showAlert.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new AlertRunnable(this, fromPusher));
			}
		}
	}

	final void dismissAlert() {
		dialog = null;
	}

	final void dismissIfMatched(final JSONObject fromPusher) {
		if (fromPusher != null && dialog != null) {
			final ConfigData config = ConfigManager.getInstance().getCurrentConfig();
			String alertId = null, configId = null;
			try {
				alertId = fromPusher.getString(StringDecoder.decode(""));
				if (config != null && config.getSettings() != null) {
					configId = config.getSettings().getString(StringDecoder.decode(""));
				}
			} catch (JSONException e) {
				Logger.errorWithException(StringDecoder.decode(""), e);
			}
			// A JSONException from either lookup leaves that id null, so the dialog closes only
			// when both ids were read and are equal.
			if (alertId != null && configId != null) {
				if (alertId.equals(configId)) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}
	}

	/**
	 * Send a custom emit over the socket.
	 *
	 * @param data (JSONObject)  - The data payload for your custom emit.
	 */
	public final void emitMessage(final JSONObject data) {
		final ConfigData config = ConfigManager.getInstance().getCurrentConfig();
		if (config != null && config.getName() != null && data != null) {
			Logger.debug(StringDecoder.decode(""));
			JSONObject emitData = null;
			try {
				// The toString round trip copies data, so adding the config name leaves the
				// caller's object unchanged.
				emitData = new JSONObject(data.toString());
				emitData.put(StringDecoder.decode(""), config.getName());
			} catch (JSONException e) {
				Logger.errorWithException(StringDecoder.decode(""), e);
				emitData = null;
			}
			if (emitData != null) socket.emit(StringDecoder.decode(""), new Object[]{emitData});
			Logger.debug(StringDecoder.decode("") + emitData.toString());
		}
	}

}
