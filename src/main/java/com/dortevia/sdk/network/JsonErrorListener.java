package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevia.sdk.utils.Logger;

class JsonErrorListener implements Response.ErrorListener {

	final BufferedSource source;
	final NetworkManager networkManager;

	JsonErrorListener(NetworkManager networkManager, BufferedSource source) {
		this.networkManager = networkManager;
		this.source = source;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.errorWithException(StringDecoder.decode(""), error);
		source.onError(error);
	}
}
