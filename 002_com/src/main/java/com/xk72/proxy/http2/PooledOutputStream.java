/*
 * Server-bound stream output whose HEADERS wait until the previous stream's headers have gone out.
 * After its own write it lets the next stream proceed, so stream ids open in increasing order on
 * the shared connection.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.Fields;
import com.xk72.proxy.io.SerializedHeaders;

import java.io.IOException;
import java.util.Objects;

final class PooledOutputStream extends Http2OutputStream {
    private PooledHttp2Connection pool;
    private int previousStreamId;
    private int currentStreamId;

    PooledOutputStream(PooledHttp2Connection pool, StreamIdSet blockingIds, int streamId, Http2InputStream streamContext, Http2Endpoint endpoint, int previousStreamId, int currentStreamId) {
        super(blockingIds, streamId, streamContext, endpoint);
        this.previousStreamId = previousStreamId;
        this.currentStreamId = currentStreamId;
        this.pool = Objects.requireNonNull(pool);
    }

    @Override
    public final SerializedHeaders writeHeaders(Fields fields, boolean endStream) throws IOException {
        // The acknowledgement is in finally, so the next stream is released even when this write
        // throws. Without it, that stream would wait forever.
        this.pool.awaitStream(this.previousStreamId);
        try {
            return super.writeHeaders(fields, endStream);
        } finally {
            this.pool.acknowledgeStream(this.currentStreamId);
        }
    }
}
