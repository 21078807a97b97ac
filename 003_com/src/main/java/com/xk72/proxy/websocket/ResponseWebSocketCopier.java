/*
 * Copies a server response stream through ResponseCopier and also feeds each chunk passed to
 * onData into a WebSocketFrameParser tagged as SERVER traffic. The parser uses the negotiated
 * extension codecs and reports finished messages to a ServerMessageListener, which is built with
 * this copier, the proxy and the event.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.server.ResponseCopier;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResponseWebSocketCopier extends ResponseCopier {
    static final Logger log = LoggerFactory.getLogger("com.xk72.proxy.websocket.ResponseWebSocketCopier");
    private final WebSocketFrameParser pipeline;

    public ResponseWebSocketCopier(InputStream in, OutputStream out, AbstractProxy proxy, ProxyEvent pe, ExtensionCodecs[] extensionCodecs) {
        super(in, out, proxy, pe);
        pipeline = new WebSocketFrameParser(WebSocketMessage.Source.SERVER, extensionCodecs, new ServerMessageListener(this, proxy, pe));
    }

    @Override
    protected final void onData(byte[] src, int offset, int len) {
        super.onData(src, offset, len);
        pipeline.feed(src, offset);
    }
}
