/*
 * Volley success handler for config requests: it logs the time since requestDate, wraps the JSON
 * reply in ConfigData for the caller's ConfigCallback, then saves the raw reply to the EventCache.
 */
package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.dortevia.sdk.EventCache;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.utils.Logger;

import java.util.Date;

import org.json.JSONObject;

class ConfigResponseListener implements Response.Listener<JSONObject> {

	final Date requestDate;
	final ConfigCallback callback;
	final NetworkManager networkManager;

	ConfigResponseListener(NetworkManager networkManager, Date requestDate, ConfigCallback callback) {
		this.networkManager = networkManager;
		this.requestDate = requestDate;
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Logger.debugTimed(StringDecoder.decode(""), requestDate);
		// One try covers parsing, the callback and the cache save, so any exception goes to
		// onError; if saveEvent throws, onSuccess has already run.
		try {
			callback.onSuccess(new ConfigData(jsonObject));
			EventCache.getInstance().saveEvent(jsonObject);
		} catch (Exception e) {
			Logger.errorWithException(StringDecoder.decode(""), e);
			callback.onError(e);
		}
	}
}
