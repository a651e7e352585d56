/*
 * Builds buffered wrappers and socket-backed Source and Sink objects. Each call to source or sink
 * creates its own SocketTimeout, which closes the socket when timedOut runs. It binds a plain
 * stream adapter to that same timeout and lets the timeout wrap the adapter. Null arguments are
 * rejected up front with IllegalArgumentException.
 */
package okio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Logger;

public final class SocketStreams {
	/**
	 * Shared with SocketTimeout, which logs through it when closing the socket fails.
	 */
	static final Logger logger = Logger.getLogger(SocketStreams.class.getName());
	private SocketStreams() {
	}
	public static  BufferedSource buffer(Source source) {
		if (source == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		return new RealBufferedSource(source);
	}
	public static BufferedSink buffer(Sink sink) {
		if (sink == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		return new RealBufferedSink(sink);
	}
	private static Sink newSink(final OutputStream out, final Timeout timeout) {
		if (out == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		if (timeout == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		return new OutputStreamSink(timeout, out);
	}
	public static Sink sink(final Socket socket) throws IOException {
		if (socket == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		// The same timeout object is both the wrapper and the adapter's timeout, so the per-write
		// check and the socket-closing deadline refer to one object.
		AsyncTimeout timeout = socketWrapper(socket);
		return timeout.sink(newSink(socket.getOutputStream(), timeout));
 }
	/**
	 * Private, so only source reaches it, with a timeout that has just been created.
	 */
	private static Source newSource(final InputStream in, final Timeout timeout) {
		if (in == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		if (timeout == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		return new InputStreamSource(timeout, in);
	}
	public static Source source(final Socket socket) throws IOException {
		if (socket == null) throw new IllegalArgumentException(OkioStrings.decryptString(""));
		AsyncTimeout timeout = socketWrapper(socket);
		return timeout.source(newSource(socket.getInputStream(), timeout));
	}
	/**
	 * Each socket stream gets a fresh timeout that is not shared with the other direction.
	 */
	private static AsyncTimeout socketWrapper(Socket socket) {
		return new SocketTimeout(socket);
	}
}
