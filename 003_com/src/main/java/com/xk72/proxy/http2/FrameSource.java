/*
 * Supplies the next frame read from an endpoint; FrameHandler stops its loop when null is
 * returned.
 */
package com.xk72.proxy.http2;

import java.io.IOException;

interface FrameSource {
    Frame readFrame(Http2Endpoint endpoint, byte[] buffer) throws IOException;
}
