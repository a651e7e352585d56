/*
 * Adapts an InputStream to okio's Source: each read checks the timeout first, then reads at most
 * 8192 bytes into a fresh array and appends whatever arrived to the sink.
 */
package okio;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Source that reads from an InputStream, checking its timeout before each read.
 */
final class InputStreamSource implements Source {
    private final Timeout timeout;
    private final InputStream in;

    InputStreamSource(Timeout timeout, InputStream in) {
        this.timeout = timeout;
        this.in = in;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        timeout.throwIfReached();
        // For example, byteCount 20000 reads at most 8192 bytes; end of stream returns -1 and
        // leaves the sink unchanged.
        byte[] bytes = new byte[(int) Math.min(byteCount, 8192)];
        int read = in.read(bytes);
        if (read == -1) return -1;
        sink.write(bytes, 0, read);
        return read;
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
