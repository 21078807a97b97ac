/*
 * Frame reader used by the connection runner. Each frame is parsed from the raw buffer with the
 * endpoint's own encoder, so parsing uses that endpoint's encoder state.
 */
package com.solsavo.repeat;

import com.xk72.proxy.http2.Frame;
import com.xk72.proxy.http2.FrameReader;
import com.xk72.proxy.http2.Http2ProxyHandler$Http2EndPoint;

final class FrameFactory implements FrameReader {

    private Http2ClientConnection connection;

    FrameFactory(Http2ClientConnection connection) {
        this.connection = connection;
    }

    @Override public final Frame readFrame(Http2ProxyHandler$Http2EndPoint endPoint, byte[] buffer) {
        return Frame.readFrame(endPoint.getEncoder(), buffer);
    }


}
