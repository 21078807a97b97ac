/*
 * Reads frames by calling Frame.readFrame on the source endpoint's transport; the connection given
 * to the constructor is only checked for null and not kept.
 */
package com.xk72.proxy.http2;

import java.io.IOException;

import java.util.Objects;

final class SettingsFrameDecoder implements FrameSource {
    SettingsFrameDecoder(PooledHttp2Connection http2) {
        Objects.requireNonNull(http2);
    }

    @Override
    public final Frame readFrame(Http2Endpoint source, byte[] buffer) throws IOException {
        return Frame.readFrame(source.getTransport(), buffer);
    }
}
