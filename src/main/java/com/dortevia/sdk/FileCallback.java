/*
 * Told when a file operation ends; the error is null on success.
 */
package com.dortevia.sdk;

public interface FileCallback {
    void onComplete(Exception error);
}
