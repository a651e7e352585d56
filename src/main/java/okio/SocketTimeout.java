package okio;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;

/**
 * The timeout of a socket's streams: when it runs out, the socket is closed so that a blocked
 * read or write ends.
 */
final class SocketTimeout extends AsyncTimeout {
    private final Socket socket;

    SocketTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    protected void timedOut() {
        try {
            socket.close();
        } catch (IOException e) {
            SocketStreams.logger.log(Level.WARNING, OkioStrings.decryptString(""), e);
        }
    }
}
