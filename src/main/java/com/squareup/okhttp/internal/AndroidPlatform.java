/*
 * Carries out socket and TLS work on Android through reflected methods handed to the constructor:
 * traffic-stats tagging, session tickets and host name on OpenSSL sockets, and offering and
 * reading back NPN protocols. A null tagging or NPN method turns that feature off. The OpenSSL
 * class and the ticket and host-name methods are used without a null check, so they must be
 * present. Any reflection failure is rethrown unchecked by invoke.
 */
package com.squareup.okhttp.internal;

import com.squareup.okhttp.Protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * The platform of an Android device: OpenSSL sockets take session tickets, the host name and NPN
 * protocols, and TrafficStats tags sockets, each through the method that Platform found for it.
 */
class AndroidPlatform extends Platform {
    private final Class<?> openSslSocketClass;
    private final Method setUseSessionTickets;
    private final Method setHostname;
    private final Method trafficStatsTagSocket;
    private final Method trafficStatsUntagSocket;
    private final Method setNpnProtocols;
    private final Method getNpnSelectedProtocol;

    AndroidPlatform(Class<?> openSslSocketClass, Method setUseSessionTickets, Method setHostname,
      Method trafficStatsTagSocket, Method trafficStatsUntagSocket,
      Method setNpnProtocols, Method getNpnSelectedProtocol) {
        this.openSslSocketClass = openSslSocketClass;
        this.setUseSessionTickets = setUseSessionTickets;
        this.setHostname = setHostname;
        this.trafficStatsTagSocket = trafficStatsTagSocket;
        this.trafficStatsUntagSocket = trafficStatsUntagSocket;
        this.setNpnProtocols = setNpnProtocols;
        this.getNpnSelectedProtocol = getNpnSelectedProtocol;
    }

    @Override
    public void tagSocket(Socket socket) throws SocketException {
        if (trafficStatsTagSocket != null) {
            // The tagging methods are static, so the target is null and the socket is their only
            // argument.
            invoke(trafficStatsTagSocket, null, socket);
        }
    }

    @Override
    public void untagSocket(Socket socket) throws SocketException {
        if (trafficStatsUntagSocket != null) {
            invoke(trafficStatsUntagSocket, null, socket);
        }
    }

    @Override
    public void configureTls(SSLSocket socket, String uriHost, String tlsVersion) {
        // The base setup runs first; the ticket and host-name calls are then added only for
        // sockets of the OpenSSL class.
        super.configureTls(socket, uriHost, tlsVersion);
        if (openSslSocketClass.isInstance(socket)) {
            invoke(setUseSessionTickets, socket, true);
            invoke(setHostname, socket, uriHost);
        }
    }

    @Override
    public void setProtocols(SSLSocket socket, List<Protocol> protocols) {
        if (setNpnProtocols != null && openSslSocketClass.isInstance(socket)) {
            // The length-prefixed protocol bytes go in as the method's single argument.
            invoke(setNpnProtocols, socket, (Object) concatLengthPrefixed(protocols));
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        if (getNpnSelectedProtocol == null || !openSslSocketClass.isInstance(socket)) {
            return null;
        }
        // The negotiated protocol comes back as bytes and is read as UTF-8; a null result gives
        // null.
        byte[] protocol = (byte[]) invoke(getNpnSelectedProtocol, socket);
        return protocol == null ? null : new String(protocol, StandardCharsets.UTF_8);
    }

    /**
     * Wraps reflection failures in RuntimeException, unwrapping InvocationTargetException so that
     * the cause carried is the reflected method's own failure.
     */
    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
