/*
 * Keeps the live streams of a proxied HTTP/2 connection, keyed by stream id, and starts each
 * stream's handler on the background executor once the stream is registered. Registration
 * cross-wires the sinks so frames from either side reach the other side's output. Each sink is
 * also told the input of the opposite direction. Lookups, removal, counts and awaitEmpty all
 * synchronize on the streams map, which is also the monitor that awaitEmpty waits on.
 */
package com.xk72.proxy.http2;

import com.app.common.util.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

final class StreamRegistry {
    private final Map<Integer, StreamEntry> streams = new HashMap<>();
    /**
     * Highest client-initiated (odd) and server-initiated (even) stream ids registered so far.
     */
    private volatile int lastClientStreamId = 0;
    private volatile int lastServerStreamId = 0;

    static {
        LoggerFactory.getLogger("com.xk72.proxy.http2.Streams");
    }

    public final void register(StreamHandler handler) {
        int streamId = handler.getStreamId();
        // In HTTP/2, clients open odd ids and servers even ids. For example, 5 updates the client
        // maximum and 4 the server maximum.
        if (streamId % 2 == 1) {
            this.lastClientStreamId = Math.max(this.lastClientStreamId, streamId);
        } else {
            this.lastServerStreamId = Math.max(this.lastServerStreamId, streamId);
        }
        synchronized (this.streams) {
            Http2InputStream clientInputStream = handler.getProxyConnection().getStreamContext();
            Http2InputStream serverInputStream = handler.getStream().getInputStream();
            // The request sink carries client input to the remote stream's output. The response
            // sink carries server input to the client's output.
            ExchangeStreamSink clientOutput = new ExchangeStreamSink(clientInputStream, handler.getStream().getOutputStream());
            ExchangeStreamSink serverOutput = new ExchangeStreamSink(serverInputStream, handler.getProxyConnection().getOutputStream());
            clientOutput.setResponseExchange(serverInputStream);
            serverOutput.setResponseExchange(clientInputStream);
            this.streams.put(Integer.valueOf(streamId), new StreamEntry(handler, clientOutput, serverOutput));
        }
        // The handler is submitted only after its entry is in the map, so lookups for its frames
        // can find it.
        BackgroundExecutor.submit(handler);
    }

    /**
     * Returns null for unknown ids, including streams whose handler has already removed itself.
     */
    public final StreamSink getRequest(int streamId) {
        synchronized (this.streams) {
            StreamEntry entry = this.streams.get(Integer.valueOf(streamId));
            return entry == null ? null : entry.getRequest();
        }
    }

    public final StreamSink getResponse(int streamId) {
        synchronized (this.streams) {
            StreamEntry entry = this.streams.get(Integer.valueOf(streamId));
            return entry == null ? null : entry.getResponse();
        }
    }

    public final void remove(int streamId) {
        synchronized (this.streams) {
            // Waiters are notified only when an entry was actually removed, so awaitEmpty rechecks
            // the map.
            if (this.streams.remove(Integer.valueOf(streamId)) != null) {
                this.streams.notifyAll();
            }
        }
    }

    public final int size() {
        synchronized (this.streams) {
            return this.streams.size();
        }
    }

    public final int countClientStreams() {
        synchronized (this.streams) {
            int counter = 0;
            for (StreamEntry entry : this.streams.values()) {
                // Only odd, client-initiated ids are counted.
                if (entry.getHandler().getStreamId() % 2 == 1) {
                    counter++;
                }
            }
            return counter;
        }
    }

    /**
     * Flushes all request sinks, then all response sinks, then waits. wait releases the lock so
     * that handlers can remove their entries.
     */
    public final void awaitEmpty() throws InterruptedException {
        synchronized (this.streams) {
            for (StreamEntry entry : this.streams.values()) {
                entry.getRequest().flush();
            }
            for (StreamEntry entry : this.streams.values()) {
                entry.getResponse().flush();
            }
            while (!this.streams.isEmpty()) {
                this.streams.wait();
            }
        }
    }
}
