package com.dortevia.sdk.managers;

import com.dortevia.sdk.ConfigCache;
import com.dortevia.sdk.ResponseCallback;
import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.utils.SdkLogger;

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
	public void onResponse(final ConfigData result, final Exception error) {
		if (error != null) {
			SdkLogger.logException(StringDecoder.decode(""), error);
		} else {
			if (result != null) {
				JSONObject configJson = result.getRawJson();
				if (configJson != null && configJson.has(StringDecoder.decode(""))) {
					try {
						final String appKey = configJson.getString(StringDecoder.decode(""));
						if (appKey == null || (appKey != null && expectedAppKey.equals(appKey))) {
							owner.currentConfig = result;
							owner.updateDevMode(false, result);
							owner.flushPendingExperiments();
						} else {
							ConfigCache.getInstance().resetState();
						}
					} catch (Exception e) {
						SdkLogger.logException(StringDecoder.decode(""), e);
					}
				}
			}
		}
	}
}
