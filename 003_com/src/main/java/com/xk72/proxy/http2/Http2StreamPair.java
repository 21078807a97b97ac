/*
 * Groups a stream's transport connection with its input and output streams; close shuts the
 * transport and the output stream but does not close the input stream.
 */
package com.xk72.proxy.http2;

import lombok.Getter;

@Getter
public final class Http2StreamPair {
    private final Http2StreamConnection transport;
    private final Http2InputStream inputStream;
    private final Http2OutputStream outputStream;

    public Http2StreamPair(Http2StreamConnection transport, Http2InputStream inputStream, Http2OutputStream outputStream) {
        this.transport = transport;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public final void close() {
        transport.close();
        outputStream.close();
    }
}
