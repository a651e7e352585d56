package com.dortevia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger2;
import com.dortevia.sdk.utils.MiscUtils;
import com.dortevia.sdk.utils.OkHttpStack;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * Holds the request mode and the API endpoint parts that go with it, and sends out
 * config, data and event requests.
 *
 */
public class NetworkManager {

	private RequestMode state = RequestMode.READY;

	private RequestQueue requestQueue;

	/**
	 * API endpoint parts that are used to build request URLs.
	 */
	private String apiPath = LogStrings.get("");
    private String urlSuffix = LogStrings.get("");
    private String baseUrl = LogStrings.get("");

	public NetworkManager(Context context) {
		requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
	}

	public void setState(RequestMode state) {
		if (state == this.state) {
			return;
		}

		this.state = state;

		switch (this.state) {
			case IDLE: {
				urlSuffix = StringDecoder.decryptString("");
				apiPath = StringDecoder.decryptString("");
				baseUrl = StringDecoder.decryptString("");

				Logger2.debug(StringDecoder.decryptString(""));
				break;
			}
			case CONNECTING: {
				urlSuffix = StringDecoder.decryptString("");
				apiPath = StringDecoder.decryptString("");
				baseUrl = StringDecoder.decryptString("");

				Logger2.debug(StringDecoder.decryptString(""));
				break;
			}
			case ACTIVE: {
				urlSuffix = StringDecoder.decryptString("");
				apiPath = StringDecoder.decryptString("");
				baseUrl = StringDecoder.decryptString("");

				Logger2.debug(StringDecoder.decryptString(""));
				break;
			}
			default: {
				urlSuffix = StringDecoder.decryptString("");
				apiPath = StringDecoder.decryptString("");
				baseUrl = StringDecoder.decryptString("");

				Logger2.debug(StringDecoder.decryptString(""));
				break;
			}
		}
	}

	public void sendData(Map<String, Object> data, BufferedSink sink) {
		if (!ConfigManager.getInstance().isSdkEnabled()) {
			return;
		}

		StringBuilder url = new StringBuilder(baseUrl + apiPath + ErrorStrings.get(""));
		ConfigManager.getInstance().getDataStore().appendParams(url);
		MiscUtils.appendMap(data, url);

		final Date requestDate = new Date();
		Logger2.debug(ErrorStrings.get("") + url.toString().replaceAll(ErrorStrings.get(""), ErrorStrings.get("")));

		JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url.toString().replaceAll(ErrorStrings.get(""), ErrorStrings.get("")), null,
				new ConfigResponseListener(this, requestDate, sink),
				new ConfigErrorListener(this, sink));

		stringRequest.setTag(ErrorStrings.get(""));

		requestQueue.add(stringRequest);
	}

	public void postData(JSONObject data, BufferedSource source) {
		if(!ConfigManager.getInstance().isSdkEnabled()) {
			return;
		}

        StringBuilder url = new StringBuilder(baseUrl + apiPath + LogStrings.get(""));
        ConfigManager.getInstance().getDataStore().appendParams(url);

        final Date requestDate = new Date();
        //Returns a JsonObject on successful call.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url.toString().replaceAll(LogStrings.get(""), LogStrings.get("")), data,
                new JsonResponseListener(this, requestDate, source),
                new JsonErrorListener(this, source));

        postRequest.setTag(LogStrings.get(""));

		requestQueue.add(postRequest);
    }

	public void postEvent(JSONObject data, BufferedSource source) {
		if(!ConfigManager.getInstance().isSdkEnabled()) {
			return;
		}

        StringBuilder url = new StringBuilder(baseUrl + apiPath + StringDecoder.decryptString(""));

		final Date requestDate = new Date();
		//Returns a JsonObject on successful call.
		JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url.toString().replaceAll(StringDecoder.decryptString(""), StringDecoder.decryptString("")), data,
				new EventResponseListener(this, requestDate, source),
				new EventErrorListener(this, source));

        stringRequest.setTag(StringDecoder.decryptString(""));

		requestQueue.add(stringRequest);
	}

	public String buildUrl() {
		String url = baseUrl + urlSuffix;
		if(state != RequestMode.ACTIVE) {
			url += StringDecoder.decryptString("");
		} else {
			url += StringDecoder.decryptString("");
		}
		return url;
	}
}
