package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.dortevia.sdk.utils.Logger;

import java.util.Date;

import org.json.JSONObject;

class JsonResponseListener implements Response.Listener<JSONObject> {

	final Date requestDate;
	final BufferedSource source;
	final NetworkManager networkManager;

	JsonResponseListener(NetworkManager networkManager, Date requestDate, BufferedSource source) {
		this.networkManager = networkManager;
		this.requestDate = requestDate;
		this.source = source;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Logger.debugTimed(StringDecoder.decode(""), requestDate);
		source.onSuccess(jsonObject);
	}
}
