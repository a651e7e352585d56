package com.dortevia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

import org.json.JSONArray;

public class MiscUtils {
    /**
     * Does nothing if either argument is null. The first entry gets one prefix, but only when the
     * builder does not already hold the marker string checked in hasQ. Every other entry gets the
     * second prefix. A null map value throws NullPointerException from toString().
     */
    public static void appendMap(Map<String, Object> pairs, StringBuilder sb){
        if(pairs == null || sb == null){
            return;
        }
        Integer counter = 0;
        boolean hasQ = contains(sb.toString(), ObfuscatedStrings.decryptString(""));
        for(Map.Entry<String, Object> entry : pairs.entrySet()){
            if(counter == 0 && !hasQ){
                sb.append(ObfuscatedStrings.decryptString(""));
            }
            else{
                sb.append(ObfuscatedStrings.decryptString(""));
            }
            sb.append(entry.getKey() + ObfuscatedStrings.decryptString("") + entry.getValue().toString());
            counter ++;
        }
    }

    /**
     * indexOf returns -1 when part is absent, so any non-negative index means a match; a null text
     * throws.
     */
    public static boolean contains(String text, String part){
        return Integer.valueOf(text.indexOf(part)) >= 0;
    }

    /**
     * Passes if either the calling process or this app holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Matches against the array's serialized JSON text with the value wrapped in decoded
     * delimiters, not element by element.
     */
    public static boolean jsonArrayContains(JSONArray array, String value) {
        return array.toString().contains(ObfuscatedStrings.decryptString("") + value + ObfuscatedStrings.decryptString(""));
    }
}
