package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.server.RequestCopier;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream copier that also watches the client's TLS records.
 */
public final class SSLPipe extends RequestCopier {

    private final SSLRecordParser parser;

    public SSLPipe(final InputStream in, final OutputStream out, final AbstractProxy proxy, final ProxyEvent event) {
        super(in, out, proxy, event);
        // The parser belongs to this pipe, so record state never mixes between connections; the
        // observer writes handshake details onto the event.
        this.parser = new SSLRecordParser(new ClientHandshakeObserver(this, event));
    }

    // Parses the bytes read as TLS records and reports the total, less the parser's pending length.
    @Override
    protected final void onData(final byte[] b, final int off, final int len) {
        this.parser.feed(b, 0, off);
        super.onData(b, off, len - (int) this.parser.getRecordBytes());
    }

}
