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
    private static final Platform platform = findPlatform();

    public static Platform get() {
        return platform;
    }

    public String getPrefix() {
        return h$a.
                Ž("");
    }

    public void logW(String message) {
        System.out.println(message);
    }

    public void tagSocket(Socket socket) throws SocketException {
    }

    public void untagSocket(Socket socket) throws SocketException {
    }

    public URI toUriLenient(URL url) throws URISyntaxException {
        return url.toURI();
    }

    public void configureTls(
            SSLSocket sslSocket, String uriHost, String npnProtocols) {
        if (npnProtocols.equals(h$a.
                Ž(""))) {
            sslSocket.setEnabledProtocols(new
                    String[]{h$a.
                    Ž("")});
        }
    }

    public String getSelectedProtocol(SSLSocket socket) {
        return null;
    }

    public void setProtocols(SSLSocket sslSocket, List<Protocol> next) {
    }

    public void connectSocket(Socket socket, InetSocketAddress address,
                              int connectTimeout) throws IOException {
        socket.connect(address, connectTimeout);
    }

    private static Platform findPlatform() {
        try {
            Class classClass;
            try {
                classClass = Class.forName(h$a.
                        Ž(""));
            } catch (ClassNotFoundException e) {
                classClass = Class.forName(h$a.
                        Ž(""));
            }

            Method setUseSessionTickets = classClass.getMethod(h$a.
                            Ž(""),
                    boolean.class);
            Method setHostname = classClass.getMethod(h$a.
                            Ž(""),
                    String.class);

            // Optional methods; left null when missing.
            Method getAlpnSelectedProtocol = null;
            Method setAlpnProtocols = null;
            try {
                Class alpnClass = Class.forName(h$a.
                        Ž(""));
                getAlpnSelectedProtocol = alpnClass.getMethod(h$a.
                        Ž(""), Socket.class);
                setAlpnProtocols = alpnClass.getMethod(h$a.
                        Ž(""), Socket.class);
            } catch (ClassNotFoundException ignored) {

            } catch (NoSuchMethodException ignored) {

            }

            Method getSoSndBuf = null;
            Method getSoRcvBuf = null;
            try {
                getSoSndBuf = classClass.getMethod(h$a.
                        Ž(""), byte[].class);
                getSoRcvBuf = classClass.getMethod(h$a.
                        Ž(""));
            } catch (NoSuchMethodException ignored) {

            }

            return new f(classClass, setUseSessionTickets, setHostname,
                    getAlpnSelectedProtocol, setAlpnProtocols, getSoSndBuf, getSoRcvBuf);
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        }

        try {
            String prefix = h$a.
                    Ž("");
            Class clientProviderClass;
            try {
                clientProviderClass = Class.forName(prefix);
            } catch (ClassNotFoundException ignored) {
                prefix = h$a.
                        Ž("");
                clientProviderClass = Class.forName(prefix);
            }
            Class serverProviderClass =
                    Class.forName(prefix + h$a.
                            Ž(""));
            Class providerClass = Class.forName(prefix + h$a.
                    Ž(""));
            Class providerClassClass =
                    Class.forName(prefix + h$a.
                            Ž(""));

            Method put = clientProviderClass.getMethod(h$a.
                    Ž(""), SSLSocket.class, serverProviderClass);
            Method get = clientProviderClass.getMethod(h$a.
                    Ž(""), SSLSocket.class);
            return new g(put, get, providerClass, providerClassClass);
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        }

        return new Platform();
    }

    /**
     * Writes each protocol name preceded by its length.
     */
    static byte[] concatLengthPrefixed(List<Protocol> protocols) {
        okio.Buffer out = new okio.Buffer();
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = protocols.get(i);
            if (protocol == Protocol.HTTP_1_0) continue;
            out.writeByte(protocol.toString().length());
            out.writeUtf8(protocol.toString());
        }
        return out.readByteArray();
    }
}
