/*
 * Checks the okhttp Platform in two ways. The first test checks the length-prefixed protocol list
 * it builds, which leaves HTTP/1.0 out. The second drives a real request through OkUrlFactory
 * against a one-shot loopback server thread, which answers with a fixed HTTP response and then
 * closes the connection.
 */
package com.squareup.okhttp.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Protocol;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;

public class PlatformTest {

    @Test
    public void protocolsAreLengthPrefixedWithoutHttp10() throws Exception {
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Each protocol contributes one length byte and then its name, for example 8 followed by
        // "http/1.1"; HTTP_1_0 is passed in but appears nowhere in the expected bytes.
        for (String name : new String[]{"http/1.1", "spdy/3.1"}) {
            expected.write(name.length());
            expected.write(name.getBytes("UTF-8"));
        }
        assertArrayEquals(expected.toByteArray(), Platform.concatLengthPrefixed(
                Arrays.asList(Protocol.HTTP_1_0, Protocol.HTTP_1_1, Protocol.SPDY_3)));
    }

    @Test
    public void okHttpConnectsAndReadsThroughThisPlatform() throws Exception {
        // Port 0 picks any free port, a backlog of 1 is enough for the single connection, and
        // binding to loopback keeps the test off the network.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                // Reads and discards request headers up to the blank line that ends them, and only
                // then answers.
                while (!in.readLine().isEmpty()) { }
                OutputStream out = socket.getOutputStream();
                // Content-Length 5 matches "hello" exactly, and Connection: close ends the
                // exchange after one reply.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello".getBytes("UTF-8"));
                out.flush();
            } catch (Exception ignored) {
            }
        });
        serving.start();

        URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort(), "/config");
        HttpURLConnection connection = new OkUrlFactory(new OkHttpClient()).open(url);
        assertEquals(200, connection.getResponseCode());
        assertEquals("hello", new Scanner(connection.getInputStream(), "UTF-8").next());
        // The join is bounded at five seconds, so a server thread that hangs cannot block the
        // test.
        serving.join(5000);
        server.close();
    }
}
