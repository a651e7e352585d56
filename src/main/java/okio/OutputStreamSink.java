/*
 * Adapts an OutputStream to Sink. Each write first checks the shared Timeout and then copies the
 * requested bytes out of the Buffer into the stream as one array, while flush and close pass
 * straight through to the stream.
 */
package okio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Sink that writes to an OutputStream, checking its timeout before each write.
 */
final class OutputStreamSink implements Sink {
    private final Timeout timeout;
    private final OutputStream out;

    OutputStreamSink(Timeout timeout, OutputStream out) {
        this.timeout = timeout;
        this.out = out;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // Checked before reading from source, so a reached deadline throws before any bytes are
        // taken or written.
        timeout.throwIfReached();
        out.write(source.readByteArray(byteCount));
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
