/*
 * Tracks a connection's HTTP/2 streams by stream id and starts a handler for each. register
 * records the highest odd and even ids seen, stores two StreamEventRelay sinks per stream, and
 * submits the handler to a background executor. The handler calls release when it ends, which
 * marks the entry done and wakes waiters. Every access to streamMap holds its monitor, which
 * closeAll also waits on, and entries are marked done rather than removed, so getStreamCount
 * includes finished streams.
 */
package com.xk72.proxy.http2;

import com.xk72.common.util.BackgroundExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.xk72.proxy.http2.Streams")
final class Http2Streams {
    private final Map<Integer, PendingStreamState> streamMap = new HashMap<>();
    @Getter private volatile int lastClientStreamId = 0;
    @Getter private volatile int lastServerStreamId = 0;

    public final void register(Http2StreamHandler handler) {
        int streamId;
        // Odd ids are client-initiated and even ids server-initiated; Math.max keeps the highest,
        // so registering 5 after 7 leaves 7.
        if ((streamId = handler.getStreamId()) % 2 == 1) {
            lastClientStreamId = Math.max(lastClientStreamId, streamId);
        } else {
            lastServerStreamId = Math.max(lastServerStreamId, streamId);
        }

        synchronized (streamMap) {
            // The first relay feeds the proxy connection's input stream and the transport's write
            // stream, and the second feeds the transport's read channel and the proxy connection's
            // output stream; reusing an id replaces the earlier entry.
            streamMap.put(streamId, new PendingStreamState(handler, new StreamEventRelay(handler.getConnection().getInputStream(), handler.getTransport().getWriteStream()), new StreamEventRelay(handler.getTransport().getReadChannel(), handler.getConnection().getOutputStream())));
        }

        // The entry is stored before the handler is submitted, so sink lookups for this stream
        // succeed as soon as the handler runs.
        BackgroundExecutor.submit(handler);
    }

    public final Http2StreamSink getStreamSink(int streamId) {
        synchronized (streamMap) {
            PendingStreamState pair;
            // Returns the first relay of the entry, or null when the id was never registered.
            return ((pair = streamMap.get(streamId))==null) ? null : pair.getFirst();
        }
    }

    public final Http2StreamSink getPeerSink(int streamId) {
        synchronized (streamMap) {
            PendingStreamState pair;
            // Returns the second relay of the entry, or null when the id was never registered.
            return ((pair = streamMap.get(streamId))==null) ? null : pair.getSecond();
        }
    }

    public final void release(int streamId) {
        synchronized (streamMap) {
            PendingStreamState entry;
            // Unknown ids are ignored, and a known entry stays in the map after being marked done.
            if ((entry = streamMap.get(streamId)) != null) {
                entry.markDone();
                streamMap.notifyAll(); // Wake any threads waiting in closeAll().
            }
        }
    }

    public final int getStreamCount() {
        synchronized (streamMap) {
            return streamMap.size();
        }
    }

    public final int countOpenClientStreams() {
        synchronized (streamMap) {
            int count = 0;
            for (PendingStreamState state : streamMap.values()) {
                // Counts entries not yet done whose id is odd; with ids 1 (done), 3 and 4 the
                // result is 1.
                if (!state.isDone() && (state.getOwner().getStreamId()%2)==1) {
                    count++;
                }
            }
            return count;
        }
    }

    @SneakyThrows
    public final void closeAll() throws InterruptedException {
        synchronized (streamMap) {
            for (PendingStreamState entry : streamMap.values()) {
                try {
                    entry.getFirst().onReset(0, null);
                } catch (Exception e) {
                    if (!(e instanceof IOException)) {
                        throw e;
                    }
                    log.debug("Error resetting client stream during cleanup", e);
                }
            }

            for (PendingStreamState entry : streamMap.values()) {
                try {
                    entry.getSecond().onReset(0, null);
                } catch (Exception e) {
                    if (!(e instanceof IOException)) {
                        throw e;
                    }
                    log.debug("Error resetting remote stream during cleanup", e);
                }
            }

            while (streamMap.values().stream().anyMatch(v->!v.isDone())) {
                streamMap.wait();
            }
        }
    }
}
