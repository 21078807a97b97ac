/*
 * HTTP/2 output stream that ties header writes to one client connection: before the parent writes
 * headers it waits on the connection for its slot, and afterwards it records its stream id as the
 * connection's last remote stream id.
 */
package com.solsavo.repeat;

import com.xk72.proxy.Fields;
import com.xk72.proxy.http2.Http2ConnectionContext;
import com.xk72.proxy.http2.Http2InputStream;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyHandler$Http2EndPoint;
import com.xk72.proxy.io.WriteResult;

import java.io.IOException;

final class CountingOutputStream extends Http2OutputStream {

    private Http2ClientConnection connection;
    private int slotId;
    private int streamId;

    CountingOutputStream(Http2ClientConnection connection, Http2ConnectionContext context, int n, Http2InputStream queue, Http2ProxyHandler$Http2EndPoint endpoint, int slot, int streamId) {
        super(context, n, queue, endpoint);
        this.connection = connection;
        this.streamId = streamId;
        this.slotId = slot;
    }

    @Override
    public final WriteResult writeHeaders(Fields fields, boolean flag) throws IOException {
        // Waits on the connection for slotId before any headers reach the parent.
        this.connection.awaitRemoteStreamId(this.slotId);
        WriteResult writeResult;
        try {
            writeResult = super.writeHeaders(fields, flag);
        } finally {
            connection.setRemoteLastStreamId(this.streamId);
        }
        return writeResult;
    }
}
