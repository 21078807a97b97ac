package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.server.ResponseCopier;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Relays the server's side of an opaque TLS tunnel to the client, reading its handshake records
 * into the event on the way.
 */
public final class SSLRecordRelay extends ResponseCopier {

    private final SSLRecordParser parser;

    public SSLRecordRelay(final InputStream in, final OutputStream out, final AbstractProxy proxy, final ProxyEvent event) {
        super(in, out, proxy, event);
        this.parser = new SSLRecordParser(new ServerHandshakeRecorder(this, event));
    }

    @Override
    protected final void onData(final byte[] b, final int count, final int total) {
        this.parser.feed(b, 0, count);
        super.onData(b, count, total - (int) this.parser.getRecordBytes());
    }
}
