package com.dortevia.sdk.network;

/**
 * The server environment that NetworkManager sends its requests to.
 */
public enum RequestMode {
    READY, PRODUCTION, LOCAL, STAGING, DEVELOPMENT
}
