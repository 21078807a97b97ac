/*
 * Relay stream that feeds each chunk to an SSLRecordParser, which reports records to an
 * SslRecordListener for the event, before relaying the chunk on.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.tunnel.RelayContext;
import com.xk72.proxy.server.RelayStream;

import java.io.InputStream;
import java.io.OutputStream;

public final class SslRelayPipe extends RelayStream {
   
    private final SSLRecordParser parser;

    public SslRelayPipe(InputStream in, OutputStream out, RelayContext context, ProxyEvent event) {
        super(in, out, context, event);
        
        this.parser = new SSLRecordParser(new SslRecordListener(this, event));
    }

    @Override
    protected final void relayChunk(byte data[], int length, long received) {
        this.parser.feed(data, 0, length);
        
        // Parses the chunk first, then passes on the received total less the parser's record byte
        // count: 1000 received with 200 counted gives 800.
        super.relayChunk(data, length, received - parser.getRecordBytes());
    }

}
