package com.xk72.proxy.http2;

import lombok.Getter;

@Getter
public final class Http2StreamPair {
    private final Http2StreamHandler2 transport;
    private final Http2InputStream inputStream;
    private final Http2OutputStream outputStream;

    public Http2StreamPair(Http2StreamHandler2 transport, Http2InputStream inputStream, Http2OutputStream outputStream) {
        this.transport = transport;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public final void close() {
        transport.close();
        outputStream.close();
    }
}
