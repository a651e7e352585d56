/*
 * Sends the SDK's HTTP traffic through one Volley queue that uses an OkHttpStack. setState picks
 * the base URL, API path and URL suffix for a RequestMode; sendData, postData and postEvent build
 * their URLs from those fields, and buildUrl gives SocketClient its socket URL from them. Each
 * send first checks ConfigManager's SDK switch and returns silently when it is off, so no callback
 * runs. Replies go to the matching listener pair, which logs and forwards to the caller's
 * callback.
 */
package com.dortevia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;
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

	/**
	 * Starts as READY, so a first setState(READY) returns at once and the URL fields keep their
	 * initial values; any mode but LOCAL, STAGING or DEVELOPMENT takes the default branch.
	 */
	private RequestMode state = RequestMode.READY;

	private RequestQueue requestQueue;

	/**
	 * API endpoint parts that are used to build request URLs.
	 */
	private String apiPath = StringDecoder.decode("");
    private String urlSuffix = StringDecoder.decode("");
    private String baseUrl = StringDecoder.decode("");

	public NetworkManager(Context context) {
		requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
	}

	public void setState(RequestMode state) {
		if (state == this.state) {
			return;
		}

		this.state = state;

		switch (this.state) {
			case LOCAL: {
				urlSuffix = StringDecoder.decode("");
				apiPath = StringDecoder.decode("");
				baseUrl = StringDecoder.decode("");

				Logger.debug(StringDecoder.decode(""));
				break;
			}
			case STAGING: {
				urlSuffix = StringDecoder.decode("");
				apiPath = StringDecoder.decode("");
				baseUrl = StringDecoder.decode("");

				Logger.debug(StringDecoder.decode(""));
				break;
			}
			case DEVELOPMENT: {
				urlSuffix = StringDecoder.decode("");
				apiPath = StringDecoder.decode("");
				baseUrl = StringDecoder.decode("");

				Logger.debug(StringDecoder.decode(""));
				break;
			}
			default: {
				urlSuffix = StringDecoder.decode("");
				apiPath = StringDecoder.decode("");
				baseUrl = StringDecoder.decode("");

				Logger.debug(StringDecoder.decode(""));
				break;
			}
		}
	}

	public void sendData(Map<String, Object> data, ConfigCallback callback) {
		if (!ConfigManager.getInstance().isSdkEnabled()) {
			return;
		}

		// GET config request whose URL is base plus API path plus a fixed segment, then the data
		// store's info, then the data map, appended to the same builder in that order.
		StringBuilder url = new StringBuilder(baseUrl + apiPath + StringDecoder.decode(""));
		ConfigManager.getInstance().getDataStore().appendInfoTo(url);
		MiscUtils.appendMap(data, url);

		final Date requestDate = new Date();
		Logger.debug(StringDecoder.decode("") + url.toString().replaceAll(StringDecoder.decode(""), StringDecoder.decode("")));

		// The same replaceAll is applied to the logged and the sent URL; no body is sent, and the
		// config listeners turn a success into ConfigData.
		JsonObjectRequest configRequest = new JsonObjectRequest(Request.Method.GET, url.toString().replaceAll(StringDecoder.decode(""), StringDecoder.decode("")), (JSONObject) null,
				new ConfigResponseListener(this, requestDate, callback),
				new ConfigErrorListener(this, callback));

		configRequest.setTag(StringDecoder.decode(""));

		requestQueue.add(configRequest);
	}

	public void postData(JSONObject data, JsonCallback callback) {
		if(!ConfigManager.getInstance().isSdkEnabled()) {
			return;
		}

        // Unlike sendData, the JSON object travels as the POST body and only the data store's info
        // is added to the URL.
        StringBuilder url = new StringBuilder(baseUrl + apiPath + StringDecoder.decode(""));
        ConfigManager.getInstance().getDataStore().appendInfoTo(url);

        final Date requestDate = new Date();
        //Returns a JsonObject on successful call.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url.toString().replaceAll(StringDecoder.decode(""), StringDecoder.decode("")), data,
                new JsonResponseListener(this, requestDate, callback),
                new JsonErrorListener(this, callback));

        postRequest.setTag(StringDecoder.decode(""));

		requestQueue.add(postRequest);
    }

	public void postEvent(JSONObject data, JsonCallback callback) {
		if(!ConfigManager.getInstance().isSdkEnabled()) {
			return;
		}

        // Events add no data store info; only a fixed segment follows the API path.
        StringBuilder url = new StringBuilder(baseUrl + apiPath + StringDecoder.decode(""));

		final Date requestDate = new Date();
		//Returns a JsonObject on successful call.
		JsonObjectRequest eventRequest = new JsonObjectRequest(Request.Method.POST, url.toString().replaceAll(StringDecoder.decode(""), StringDecoder.decode("")), data,
				new EventResponseListener(this, requestDate, callback),
				new EventErrorListener(this, callback));

        eventRequest.setTag(StringDecoder.decode(""));

		requestQueue.add(eventRequest);
	}

	/**
	 * Base plus suffix, then one ending for DEVELOPMENT and another for every other mode.
	 */
	public String buildUrl() {
		String url = baseUrl + urlSuffix;
		if(state != RequestMode.DEVELOPMENT) {
			url += StringDecoder.decode("");
		} else {
			url += StringDecoder.decode("");
		}
		return url;
	}
}
