package com.xk72.proxy.http2;

/**
 * HttpFields for HTTP/3, which carries the same pseudo-header fields as HTTP/2.
 */
public class Http3Fields extends Http2Fields {

    @Override
    protected Http2Fields newInstance() {
        return new Http3Fields();
    }

    @Override
    public String getRequestProtocolVersion() {
        return "HTTP/3";
    }

    @Override
    public String getResponseProtocolVersion() {
        return "HTTP/3";
    }
}
