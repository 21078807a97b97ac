/*
 * HTTP/2 relay task that closes its client connection once the relay ends, whether the relay
 * returns or throws.
 */
package com.solsavo.repeat;

import com.xk72.proxy.http2.Http2ConnectionState;
import com.xk72.proxy.http2.Http2ProxyHandler$Http2EndPoint;
import com.xk72.proxy.http2.Http2RelayListener;
import com.xk72.proxy.http2.Http2RelayTask;

import java.io.IOException;

final class ConnectionRunner extends Http2RelayTask {

    ConnectionRunner(Http2ClientConnection connection, String string, Http2ProxyHandler$Http2EndPoint http2EndPoint, Http2ProxyHandler$Http2EndPoint http2EndPoint2, Http2ConnectionState connectionState, Http2RelayListener relayListener) {
        super(string, false, http2EndPoint, http2EndPoint2, connectionState, relayListener);
        this.connection = connection;
    }

    /**
     * Assigned in the constructor; run uses it on every exit path.
     */
    private Http2ClientConnection connection;

    @Override
    public final void run() {
        try {
            super.run();
        } finally {
            // A close failure is swallowed, so it cannot replace an exception thrown by super.run.
            try {
                this.connection.close();
            } catch (IOException ioException) {
            }
        }
    }
}
