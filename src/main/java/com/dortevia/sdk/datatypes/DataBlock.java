package com.dortevia.sdk.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject block of the config with null-aware lookups.
 */
public class DataBlock extends JSONObject {

    public DataBlock(JSONObject source) throws JSONException {
        super(source.toString());
    }

    public boolean hasNonNull(String key) {
        return !isNull(key);
    }

    // the DataBlock under key, or null when there is no object there
    public DataBlock getBlock(String key) throws JSONException {
        JSONObject block = optJSONObject(key);
        return block == null ? null : new DataBlock(block);
    }
}
