/*
 * Volley success handler for generic JSON posts: it logs the time since requestDate and hands the
 * reply unchanged to the JsonCallback, catching nothing, so an exception from onSuccess is not
 * passed to onError.
 */
package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.dortevia.sdk.utils.Logger;

import java.util.Date;

import org.json.JSONObject;

class JsonResponseListener implements Response.Listener<JSONObject> {

	final Date requestDate;
	final JsonCallback callback;
	final NetworkManager networkManager;

	JsonResponseListener(NetworkManager networkManager, Date requestDate, JsonCallback callback) {
		this.networkManager = networkManager;
		this.requestDate = requestDate;
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Logger.debugTimed(StringDecoder.decode(""), requestDate);
		callback.onSuccess(jsonObject);
	}
}
