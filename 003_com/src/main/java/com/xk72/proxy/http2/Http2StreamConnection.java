/*
 * Adapts one HTTP/2 stream to the ProxyHandler interface. Reading and writing go through the
 * stream's own input and output streams, while reuse, activity and request matching defer to the
 * handler of the shared connection. When a request is forwarded, the delegate sends it first. The
 * stream then stamps the event with connection timings, SSL info, its stream id and both sides'
 * settings, and passes it to the optional callback. A stream cannot be reconnected, and closing it
 * closes both of its streams without closing the delegate.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;

import java.io.IOException;

import lombok.SneakyThrows;

/**
 * ProxyHandler for a single HTTP/2 stream, delegating connection state to the underlying handler.
 */
public class Http2StreamConnection implements ProxyHandler {

    /**
     * Handler of the shared connection; isReusable, isActive, matches and forward all go to it.
     */
    private final ProxyHandler delegate;
    /**
     * Connection-level event whose timings, handshake sizes and SSL info are copied onto each
     * forwarded stream event.
     */
    private final ProxyEvent event;
    /**
     * When true, forward copies the connection's setup timings onto the stream event;
     * PooledHttp2Stream sets it only for stream id 1.
     */
    private final boolean copyTimings;
    private final Http2InputStream readChannel;
    private final Http2OutputStream writeStream;
    private final Http2StreamCallback callback;
    /**
     * Volatile so that isActive on another thread sees a close() at once.
     */
    private volatile boolean open = true;

    public Http2StreamConnection(ProxyHandler delegate, ProxyEvent event, boolean copyTimings,
                               Http2InputStream readChannel, Http2OutputStream writeStream,
                               Http2StreamCallback callback) {
        this.delegate = delegate;
        this.event = event;
        this.copyTimings = copyTimings;
        this.readChannel = readChannel;
        this.writeStream = writeStream;
        this.callback = callback;
    }

    @Override
    public final boolean isReusable() {
        return delegate.isReusable();
    }

    public final Http2InputStream getReadChannel() {
        return readChannel;
    }

    public final Http2OutputStream getWriteStream() {
        return writeStream;
    }

    /**
     * Always false, whatever the delegate reports.
     */
    @Override
    public final boolean isAlive() {
        return false;
    }

    /**
     * Always true, whatever the state of the read channel.
     */
    @Override
    public final boolean hasPendingInput() {
        return true;
    }

    @Override
    public final boolean isActive() {
        // False after close() even while the delegate is still active.
        return open && delegate.isActive();
    }

    @Override
    public final boolean matches(ProxyEvent event) {
        // A push-promise request never matches this stream; every other request is matched by the
        // delegate.
        Fields header2 = event.getRequestHeader();
        if (header2 instanceof Http2Fields && ((Http2Fields) header2).isPushPromise()) {
            return false;
        }
        return delegate.matches(event);
    }

    @Override
    @SneakyThrows
    public final void process(ProxyEvent event) {
        // Always throws; @SneakyThrows lets the checked IOException escape without a throws
        // clause.
        throw new IOException("Cannot reconnect an HTTP2 stream");
    }

    @Override
    public final void forward(ProxyEvent event) {
        delegate.forward(event);
        if (copyTimings) {
            // The first stream takes over the connection's timings and handshake sizes
            event.setClientKeptAlive(false);
            event.setKeptAlive(false);
            event.setDnsDuration(this.event.getDnsDuration());
            event.setConnectDuration(this.event.getConnectDuration());
            event.setSslDuration(this.event.getSslDuration());
            event.setClientSslDuration(this.event.getClientSslDuration());
            event.setRequestHandshakeSize(this.event.getRequestHandshakeSize());
            event.setResponseHandshakeSize(this.event.getResponseHandshakeSize());
        } else {
            // Later streams reuse an existing connection, so their events are marked as client
            // kept-alive and carry no setup timings.
            event.setClientKeptAlive(true);
        }
        // Done in both branches, so every stream event carries the connection's SSL info.
        event.setSslInfo(this.event);
        event.setConnectionAttribute("Stream Id", String.valueOf(this.writeStream.getStreamId()));
        Http2Endpoint endpoint = writeStream.getEndpoint();
        // The endpoint's remote settings are labelled as the client's and its local settings as
        // the server's.
        event.setConnectionAttribute("Client Settings", formatSettings(endpoint.getRemoteSettings()));
        event.setConnectionAttribute("Server Settings", formatSettings(endpoint.getLocalSettings()));
        // The callback is optional; PooledHttp2Stream passes null.
        if (this.callback != null) {
            this.callback.onEvent(event);
        }
    }

    /**
     * Expects at least six entries, indexed by HTTP/2 setting id minus one (ids 1 to 6); a shorter
     * array throws ArrayIndexOutOfBoundsException. The result has one line per setting, e.g.
     * "SETTINGS_ENABLE_PUSH = 0\n".
     */
    private static String formatSettings(final int[] settings) {
        StringBuilder result = new StringBuilder();
        appendSetting(result, "SETTINGS_HEADER_TABLE_SIZE", settings[0]);
        appendSetting(result, "SETTINGS_ENABLE_PUSH", settings[1]);
        appendSetting(result, "SETTINGS_MAX_CONCURRENT_STREAMS", settings[2]);
        appendSetting(result, "SETTINGS_INITIAL_WINDOW_SIZE", settings[3]);
        appendSetting(result, "SETTINGS_MAX_FRAME_SIZE", settings[4]);
        appendSetting(result, "SETTINGS_MAX_HEADER_LIST_SIZE", settings[5]);
        return result.toString();
    }

    private static StringBuilder appendSetting(final StringBuilder builder, String settingName, int value) {
        builder.append(settingName).append(" = ");
        // Any negative value prints as "unlimited", e.g. -1 gives "SETTINGS_MAX_CONCURRENT_STREAMS
        // = unlimited".
        if (value < 0) {
            builder.append("unlimited");
        } else {
            builder.append(value);
        }
        return builder.append('\n');
    }

    @Override
    public void close() {
        // Cleared before the streams are closed, so isActive already reports false while they shut
        // down.
        open = false;
        readChannel.close();
        writeStream.close();
    }

    @Override
    public final void flush() {
        // Flushing acts on the read side by calling fillLine on the input stream.
        readChannel.fillLine();
    }

    @Override
    public final FieldsWriter getWriter() {
        // The write stream doubles as this handler's FieldsWriter.
        return writeStream;
    }

    @Override
    public final HttpHeaderInputStream getReader() {
        return readChannel;
    }
}
