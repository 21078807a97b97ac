/*
 * Presents one HTTP/2 stream to the proxy's HTTP handling as a client session. Reads come from the
 * stream's input and writes go to its output. Address and port queries pass through to the wrapped
 * session. Closing ends the response body, then truncates or closes the input, depending on
 * whether the peer's side is still open. Logging an event aborts the stream with an internal-error
 * reset instead of recording anything.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ClientSession;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;

import java.io.IOException;
import java.net.InetAddress;

import lombok.extern.slf4j.Slf4j;

/**
 * Represents a normal client connection, wrapping a single HTTP/2 stream.
 */
@Slf4j
public final class Http2ProxyConnection implements ClientSession {
    private final ClientSession delegate;

    private final Http2InputStream streamContext;
    private final Http2OutputStream outputStream;

    public Http2ProxyConnection(ClientSession delegate, Http2InputStream streamContext, Http2OutputStream outputStream) {
        this.delegate = delegate;
        this.streamContext = streamContext;
        this.outputStream = outputStream;
    }

    @Override
    public final void setTimeout(int timeout) {
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

    public final Http2InputStream getStreamContext() {
        return this.streamContext;
    }

    public final Http2OutputStream getOutputStream() {
        return this.outputStream;
    }

    @Override
    public final InetAddress getLocalAddress() {
        return this.delegate.getLocalAddress();
    }

    @Override
    public final int getLocalPort() {
        return this.delegate.getLocalPort();
    }

    @Override
    public final InetAddress getRemoteAddress() {
        return this.delegate.getRemoteAddress();
    }

    @Override
    public final int getRemotePort() {
        return this.delegate.getRemotePort();
    }

    @Override
    public final void close() throws IOException {
        // If finishing the body throws, the output is forced complete so that the input and output
        // are still closed below.
        try {
            this.outputStream.finishBody();
        } catch (final IOException e) {
            log.debug("bodyComplete failed on client output for stream {}, forcing COMPLETE", this.outputStream.getStreamId(), e);
            this.outputStream.markComplete();
        }
        // OPEN means the peer has not ended its side, so the rest is truncated. Otherwise the
        // input is closed normally.
        if (this.streamContext.getTermination().getMode() == StreamTermination.Mode.OPEN) {
            this.streamContext.truncate();
        } else {
            this.streamContext.close();
        }
        this.outputStream.close();
    }

    @Override
    public final String getName() {
        return "http/1.1";
    }

    @Override
    public final void logEvent(ProxyEvent event, int severity, String details, Exception error, boolean verbose, boolean clean) {
        // Every argument is ignored, and any event resets the stream and truncates its input. A
        // failed reset forces the output complete so that the truncate still runs.
        try {
            this.outputStream.resetWithInternalError();
        } catch (final IOException ioe) {
            log.debug("resetStream(INTERNAL_ERROR) failed for client output stream {}, forcing COMPLETE", this.outputStream.getStreamId(), ioe);
            this.outputStream.markComplete();
        }
        this.streamContext.truncate();
    }

    @Override
    public final HttpHeaderWriter getOutput() {
        return this.outputStream;
    }

    @Override
    public final FrameInput getInput() {
        return this.streamContext;
    }
}
