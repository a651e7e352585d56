/*
 * Selects, once at class load, the platform object that get returns to all callers. findPlatform
 * probes by reflection for one set of classes and methods, then for a second set. If both fail it
 * falls back to this base class, whose hooks do nothing or use plain JDK calls. Every class and
 * method name passes through AesStrings.decrypt before use.
 */
package com.squareup.okhttp.internal;

import com.squareup.okhttp.Protocol;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Access to platform-specific features.
 */
public class Platform {
    /**
     * Resolved during static initialization, so the probing in findPlatform runs once for this
     * class.
     */
    private static final Platform platform = findPlatform();

    public static Platform get() {
        return platform;
    }

    public String getPrefix() {
        return AesStrings.decrypt("");
    }

    public void logW(String message) {
        System.out.println(message);
    }

    /**
     * In this base class, socket tagging and untagging do nothing.
     */
    public void tagSocket(Socket socket) throws SocketException {
    }

    public void untagSocket(Socket socket) throws SocketException {
    }

    public URI toUriLenient(URL url) throws URISyntaxException {
        return url.toURI();
    }

    public void configureTls(
            SSLSocket sslSocket, String uriHost, String tlsVersion) {
        // Enabled protocols are narrowed to a single one only when tlsVersion matches; any other
        // value leaves the socket's defaults. A null tlsVersion throws here.
        if (tlsVersion.equals(AesStrings.decrypt(""))) {
            sslSocket.setEnabledProtocols(new String[]{AesStrings.decrypt("")});
        }
    }

    /**
     * The base class reports no negotiated protocol.
     */
    public String getSelectedProtocol(SSLSocket socket) {
        return null;
    }

    public void setProtocols(SSLSocket sslSocket, List<Protocol> protocols) {
    }

    public void connectSocket(Socket socket, InetSocketAddress address,
                              int connectTimeout) throws IOException {
        // A connectTimeout of zero means no timeout, as Socket.connect defines it.
        socket.connect(address, connectTimeout);
    }

    private static Platform findPlatform() {
        try {
            Class openSslSocketClass;
            // The socket class is looked up under two names. If the second also fails, the
            // ClassNotFoundException reaches the outer catch and the next candidate is tried.
            try {
                openSslSocketClass = Class.forName(AesStrings.decrypt(""));
            } catch (ClassNotFoundException e) {
                openSslSocketClass = Class.forName(AesStrings.decrypt(""));
            }

            // These two methods are required; a NoSuchMethodException here also abandons this
            // candidate.
            Method setUseSessionTickets = openSslSocketClass.getMethod(AesStrings.decrypt(""),
                    boolean.class);
            Method setHostname = openSslSocketClass.getMethod(AesStrings.decrypt(""),
                    String.class);

            // Optional methods; left null when missing.
            Method trafficStatsTagSocket = null;
            Method trafficStatsUntagSocket = null;
            // A missing class or method here is ignored: lookups stop at the first miss, the
            // methods not yet found stay null, and the AndroidPlatform is still built.
            try {
                Class trafficStats = Class.forName(AesStrings.decrypt(""));
                trafficStatsTagSocket = trafficStats.getMethod(AesStrings.decrypt(""), Socket.class);
                trafficStatsUntagSocket = trafficStats.getMethod(AesStrings.decrypt(""), Socket.class);
            } catch (ClassNotFoundException ignored) {

            } catch (NoSuchMethodException ignored) {

            }

            Method setNpnProtocols = null;
            Method getNpnSelectedProtocol = null;
            // As above, a missing method stops the lookups and leaves the remaining ones null.
            try {
                setNpnProtocols = openSslSocketClass.getMethod(AesStrings.decrypt(""), byte[].class);
                getNpnSelectedProtocol = openSslSocketClass.getMethod(AesStrings.decrypt(""));
            } catch (NoSuchMethodException ignored) {

            }

            return new AndroidPlatform(openSslSocketClass, setUseSessionTickets, setHostname,
                    trafficStatsTagSocket, trafficStatsUntagSocket, setNpnProtocols, getNpnSelectedProtocol);
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        }

        // The second candidate's base class is tried under two prefixes. The provider classes are
        // then resolved by appending suffixes to whichever prefix loaded, so all of them come from
        // that one prefix.
        try {
            String prefix = AesStrings.decrypt("");
            Class npnClass;
            try {
                npnClass = Class.forName(prefix);
            } catch (ClassNotFoundException ignored) {
                prefix = AesStrings.decrypt("");
                npnClass = Class.forName(prefix);
            }
            Class providerClass = Class.forName(prefix + AesStrings.decrypt(""));
            Class clientProviderClass = Class.forName(prefix + AesStrings.decrypt(""));
            Class serverProviderClass = Class.forName(prefix + AesStrings.decrypt(""));

            Method put = npnClass.getMethod(AesStrings.decrypt(""), SSLSocket.class, providerClass);
            Method get = npnClass.getMethod(AesStrings.decrypt(""), SSLSocket.class);
            return new JettyNpnPlatform(put, get, clientProviderClass, serverProviderClass);
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        }

        // Reached only when both candidates fail with ClassNotFoundException or
        // NoSuchMethodException; any other exception propagates.
        return new Platform();
    }

    /**
     * Writes each protocol name preceded by its length.
     */
    static byte[] concatLengthPrefixed(List<Protocol> protocols) {
        okio.Buffer out = new okio.Buffer();
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = protocols.get(i);
            // HTTP_1_0 is skipped and never written.
            if (protocol == Protocol.HTTP_1_0) continue;
            // Each entry is a length byte followed by the UTF-8 name, so a three-character name
            // adds four bytes.
            out.writeByte(protocol.toString().length());
            out.writeUtf8(protocol.toString());
        }
        // readByteArray drains the buffer into a new array. An empty list, or one holding only
        // HTTP_1_0, yields an empty array.
        return out.readByteArray();
    }
}
