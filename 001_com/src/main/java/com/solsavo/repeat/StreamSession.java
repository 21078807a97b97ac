/*
 * Holds the HTTP/2 stream connection of one exchange together with its input and output streams;
 * close shuts the connection first and then the output stream, and leaves the input stream open.
 */
package com.solsavo.repeat;

import com.xk72.proxy.http2.Http2InputStream;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2StreamConnection;

import lombok.Getter;

@Getter
public final class StreamSession {

    private final Http2StreamConnection protocolConnection;
    private final Http2InputStream session;
    private final Http2OutputStream outputStream;

    public StreamSession(Http2StreamConnection protocolConnection, Http2InputStream session, Http2OutputStream outputStream) {
        this.protocolConnection = protocolConnection;
        this.session = session;
        this.outputStream = outputStream;
    }

    public final void close() {
        this.protocolConnection.close();
        this.outputStream.close();
    }
}
