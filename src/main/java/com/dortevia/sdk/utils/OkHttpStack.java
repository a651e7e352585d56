/*
 * A Volley HurlStack that opens each request's HttpURLConnection through OkHttp's OkUrlFactory and
 * sets one header on it, whose name is decoded at call time.
 */
package com.dortevia.sdk.utils;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack {
    private final OkUrlFactory urlFactory;

    public OkHttpStack() {
        this(new OkUrlFactory(new OkHttpClient()));
    }

    /**
     * Rejecting null here ensures createConnection always has a factory.
     */
    public OkHttpStack(OkUrlFactory urlFactory) {
        if (urlFactory == null) {
            throw new NullPointerException(ObfuscatedStrings.decryptString(""));
        }
        this.urlFactory = urlFactory;
    }

    /**
     * HurlStack calls this for each request and then applies its own timeouts, method and body to
     * the returned connection.
     */
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = urlFactory.open(url);
        connection.setRequestProperty(ObfuscatedStrings.decryptString(""), "");
        return connection;
    }
}
