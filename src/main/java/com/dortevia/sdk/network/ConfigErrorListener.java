package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevia.sdk.utils.Logger;

class ConfigErrorListener implements Response.ErrorListener {

	final BufferedSink sink;
	final NetworkManager networkManager;

	ConfigErrorListener(NetworkManager networkManager, BufferedSink sink) {
		this.networkManager = networkManager;
		this.sink = sink;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.errorWithException(StringDecoder.decode(""), error);
		sink.onError(error);
	}
}
