/*
 * Receives a value of any type read from the cache, or an error.
 */
package com.dortevia.sdk;

public interface ObjectCallback {
    void onResult(Object result, Exception error);
}
