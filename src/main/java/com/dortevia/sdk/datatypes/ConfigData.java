/*
 * Wraps one configuration JSON object, reading its sections once at construction and answering
 * lookups over its item list. A section is kept only when its value has the expected type (object,
 * string or array). A missing section, or one of another type, leaves its field null, so any
 * getter may return null. The item queries walk the items array in order and turn any JSON error
 * into a null result instead of an exception.
 */
package com.dortevia.sdk.datatypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData {

    private String name;
    private DataBlock settings;
    private DataBlock style;
    private DataBlock layout;
    private JSONArray items;
    private JSONArray tags;
    private JSONArray rules;
    private JSONObject extras;
    private String key;
    private JSONObject rawJson;

    public String getName() { return name; }
    public DataBlock getSettings() { return settings; }
    public DataBlock getLayout() { return layout; }
    public JSONArray getItems() { return items; }
    public JSONArray getRules() { return rules; }
    public JSONObject getExtras() { return extras; }
    public JSONObject getRawJson() { return rawJson; }
    /**
     * Returns the block read into the style field.
     */
    public DataBlock getExperiments() { return style; }
    /**
     * Returns the array read into the tags field.
     */
    public JSONArray getAssignedOptions() { return tags; }

    /**
     * Replaces the extras read by the constructor; the upload handler calls this with a non-empty
     * server response.
     */
    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * A null argument leaves every field null, including the raw JSON.
     */
    public ConfigData(final JSONObject data) throws JSONException {

        rawJson = data;
        if (data != null) {
            Object obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof JSONObject) {
                settings = new DataBlock((JSONObject) obj);

                // The key is looked up inside the settings block, so it stays null whenever that
                // block is absent.
                Object keyObj = settings.opt(StringDecoder.decrypt(""));
                if (keyObj != null && keyObj instanceof String) {
                    key = (String) keyObj;
                }
            }

            obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof String) {
                name = (String) obj;
            }

            obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof JSONObject) {
                style = new DataBlock((JSONObject) obj);
            }

            obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof JSONObject) {
                layout = new DataBlock((JSONObject) obj);
            }

            obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof JSONArray) {
                items = (JSONArray) obj;
            }

            obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof JSONArray) {
                tags = (JSONArray) obj;
            }

            obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof JSONArray) {
                rules = (JSONArray) obj;
            }

            obj = data.opt(StringDecoder.decrypt(""));
            if (obj != null && obj instanceof JSONObject) {
                extras = (JSONObject) obj;
            }
        }

    }

    /**
     * Returns one entry per item, in array order, or null if there are no items or any entry is
     * not a JSON object. A missing name field gives an empty string. With appendTypeValue, a
     * second field of the item is appended between two fixed strings.
     */
    public String[] getItemNames(boolean appendTypeValue) {
        if (items == null) {
            return null;
        }
        try {
            String[] output = new String[items.length()];

            for (int i = 0; i < items.length(); i++) {
                JSONObject oV = items.getJSONObject(i);
                output[i] = oV.optString(StringDecoder.decrypt(""));

                if (appendTypeValue) {
                    output[i] += StringDecoder.decrypt("")
                            + oV.optString(StringDecoder.decrypt(""))
                            + StringDecoder.decrypt("");
                }
            }

            return output;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the option names of the item at position followed by one fixed final string, so
     * three options give a four-element array. An out-of-range position, or an item without the
     * options array, gives null.
     */
    public String[] getItemOptions(int position) {
        if (items == null) {
            return null;
        }

        try {
            JSONArray typeOptions = items.getJSONObject(position).getJSONArray(StringDecoder.decrypt(""));
            // One extra slot for a trailing entry after the options
            String[] output = new String[typeOptions.length() + 1];

            for (int i = 0; i < typeOptions.length(); i++) {
                output[i] = typeOptions.getJSONObject(i).optString(StringDecoder.decrypt(""));
            }

            // The extra slot reserved above is filled here, after the loop has filled indices 0 to
            // length minus one.
            output[typeOptions.length()] = StringDecoder.decrypt("");

            return output;
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Returns the first item whose name field equals name, so later duplicates are never reached.
     * A missing name field compares as an empty string.
     */
    public JSONObject findItem(final String name) {

        JSONObject item = null;

        if (items == null) {
            return null;
        }
        try {

            for (int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);

                if (item.optString(StringDecoder.decrypt("")).equals(name)) {
                    return item;
                }
            }

            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Searches parent's own item array, not the items field. Both arguments must be non-null. One
     * fixed name skips the search and returns a sub-object of parent, which is null if that
     * sub-object is absent.
     */
    public JSONObject findNestedItem(final JSONObject parent, final String name) {
        JSONObject item = null;

        if (name.equals(StringDecoder.decrypt(""))) {
            return parent.optJSONObject(StringDecoder.decrypt(""));
        }

        try {
            JSONArray items = parent.getJSONArray(StringDecoder.decrypt(""));

            for (int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);

                if (item.optString(StringDecoder.decrypt("")).equals(name)) {
                    return item;
                }
            }

            return null;
        } catch (JSONException e) {
            return null;
        }
    }
}
