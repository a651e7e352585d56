/*
 * Checks how ConfigData reads its JSON. Items are listed and found by name, and a nested item is
 * found in a parent's list. Item options are listed with a trailing extra entry. DataBlock treats
 * JSON null as absent. The shared hidden key serves both as the key of the item list and as the
 * key of each item's name.
 */
package com.dortevia.sdk.datatypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortevia.sdk.managers.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigDataTest {

    private static final String KEY = SdkTestSupport.HIDDEN;

    /**
     * Builds an object holding only the name under the hidden key.
     */
    private static JSONObject item(String name) throws Exception {
        return new JSONObject().put(KEY, name);
    }

    @Test
    public void itemsAreListedAndFoundByNameAndAnUnknownNameFindsNothing() throws Exception {
        // The top-level array under the hidden key is the item list, and names come back in array
        // order.
        ConfigData config = new ConfigData(new JSONObject().put(KEY, new JSONArray().put(item("hero")).put(item("map"))));
        assertArrayEquals(new String[]{"hero", "map"}, config.getItemNames(false));
        assertEquals("map", config.findItem("map").getString(KEY));
        assertNull(config.findItem("shop"));

        JSONObject parent = new JSONObject().put(KEY, new JSONArray().put(item("sword")).put(item("shield")));
        assertEquals("sword", config.findNestedItem(parent, "sword").getString(KEY));
        assertNull(config.findNestedItem(parent, "bow"));
        // With no array under the key there is nothing to search, so the result is null rather
        // than an exception.
        assertNull(config.findNestedItem(item("bare"), "bow"));
    }

    @Test
    public void itemOptionsEndWithATrailingEntryAndAnItemWithoutThemHasNone() throws Exception {
        JSONArray options = new JSONArray().put(item("easy")).put(item("hard"));
        ConfigData config = new ConfigData(new JSONObject().put(KEY, new JSONArray().put(new JSONObject().put(KEY, options))));
        // Two options give three names; names[0] is easy, names[1] is hard, then one trailing
        // entry.
        String[] names = config.getItemOptions(0);
        assertEquals(3, names.length);
        assertEquals("hard", names[1]);
        // Index 1 is past the single item, and the result is null.
        assertNull(config.getItemOptions(1));
        // An item whose value is a plain string has no options.
        assertNull(new ConfigData(new JSONObject().put(KEY, new JSONArray().put(item("plain")))).getItemOptions(0));
    }

    @Test
    public void dataBlockFindsNonNullValuesAndNestedBlocks() throws Exception {
        DataBlock block = new DataBlock(new JSONObject()
                .put("style", new JSONObject().put("color", "blue"))
                .put("empty", JSONObject.NULL));
        // JSONObject.NULL counts as absent, just like a missing key.
        assertTrue(block.hasNonNull("style"));
        assertFalse(block.hasNonNull("empty"));
        assertFalse(block.hasNonNull("missing"));
        assertEquals("blue", block.getBlock("style").getString("color"));
        // A null value gives no block instead of throwing.
        assertNull(block.getBlock("empty"));
    }
}
