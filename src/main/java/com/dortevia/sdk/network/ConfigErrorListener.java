/*
 * Volley error handler for config requests: it logs the failure with its exception, then passes
 * the same error on to the caller's ConfigCallback, so each error reply reaches onError.
 */
package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevia.sdk.utils.Logger;

class ConfigErrorListener implements Response.ErrorListener {

	final ConfigCallback callback;
	final NetworkManager networkManager;

	ConfigErrorListener(NetworkManager networkManager, ConfigCallback callback) {
		this.networkManager = networkManager;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.errorWithException(StringDecoder.decode(""), error);
		callback.onError(error);
	}
}
