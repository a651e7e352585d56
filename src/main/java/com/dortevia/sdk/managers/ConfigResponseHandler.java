/*
 * Receives a loaded ConfigData and installs it on the owning ConfigManager only when the app key
 * inside it matches the key captured at construction. After installing, it updates dev mode and
 * replays queued variation requests; a mismatched key clears the EventCache instead. Errors are
 * logged, not rethrown.
 */
package com.dortevia.sdk.managers;

import com.dortevia.sdk.EventCache;
import com.dortevia.sdk.ResponseCallback;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.network.StringDecoder;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
class ConfigResponseHandler implements ResponseCallback {
	final String expectedAppKey;
	final ConfigManager owner;


	ConfigResponseHandler(final ConfigManager owner, final String expectedAppKey) {
		this.owner = owner;
		this.expectedAppKey = expectedAppKey;
	}

	@Override
	public void onResult(final ConfigData result, final Exception error) {
		if (error != null) {
			Logger.errorWithException(StringDecoder.decode(""), error);
		} else {
			if (result != null) {
				JSONObject configJson = result.getRawJson();
				if (configJson != null && configJson.has(StringDecoder.decode(""))) {
					try {
						final String appKey = configJson.getString(StringDecoder.decode(""));
						if (appKey == null || (appKey != null && expectedAppKey.equals(appKey))) {
							// currentConfig must be set before flushPendingExperiments, or the
							// replayed requests would see no config and queue again.
							owner.currentConfig = result;
							owner.updateDevMode(false, result);
							owner.flushPendingExperiments();
						} else {
							EventCache.getInstance().clearEvents();
						}
					} catch (Exception e) {
						Logger.errorWithException(StringDecoder.decode(""), e);
					}
				}
			}
		}
	}
}
