/*
 * Checks okio's socket adapters over a loopback pair. A buffered sink on one socket carries a
 * UTF-8 line to a buffered source on the other. A read with no data then times out, and the
 * timeout closes the socket. A null socket is rejected.
 */
package okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketStreamsTest {

    @Test
    public void bufferedSinkAndSourceCarryLinesOverASocketAndAReadTimesOut() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            BufferedSink sink = SocketStreams.buffer(SocketStreams.sink(client));
            BufferedSource source = SocketStreams.buffer(SocketStreams.source(accepted));

            sink.writeUtf8("level 3 cleared\n").flush();
            assertEquals("level 3 cleared", source.readUtf8LineStrict());

            // Nothing more is written, so the next strict line read blocks until this 200 ms
            // timeout fires.
            source.timeout().timeout(200, TimeUnit.MILLISECONDS);
            try {
                source.readUtf8LineStrict();
                fail("the read should time out");
            } catch (InterruptedIOException expected) {
                // The timeout closes the accepted socket as well as interrupting the read.
                assertTrue(accepted.isClosed());
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingSocketIsRefused() throws Exception {
        // A null socket is rejected with IllegalArgumentException rather than failing later with a
        // null dereference.
        SocketStreams.sink(null);
    }
}
