package okio;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;

/**
 * The timeout of a socket's streams: when it runs out, the socket is closed so that a blocked
 * read or write ends.
 */
final class s extends AsyncTimeout {
    private final Socket socket;

    s(Socket socket) {
        this.socket = socket;
    }

    @Override
    protected void timedOut() {
        try {
            socket.close();
        } catch (IOException e) {
            p.logger.log(Level.WARNING, p$s.decryptString(""), e);
        }
    }
}
