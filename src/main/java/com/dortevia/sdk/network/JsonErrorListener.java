/*
 * Volley error handler for generic JSON posts: it logs the failure with its exception and forwards
 * the same error to the JsonCallback's onError.
 */
package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevia.sdk.utils.Logger;

class JsonErrorListener implements Response.ErrorListener {

	final JsonCallback callback;
	final NetworkManager networkManager;

	JsonErrorListener(NetworkManager networkManager, JsonCallback callback) {
		this.networkManager = networkManager;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.errorWithException(StringDecoder.decode(""), error);
		callback.onError(error);
	}
}
