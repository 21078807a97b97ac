package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies request bytes from the client to the remote stream and reports each chunk to the proxy's
 * listeners.
 */
public class RequestCopier extends StreamCopier {

    private final AbstractProxy proxy;
    private final ProxyEvent event;

    public RequestCopier(
            final InputStream client,
            final OutputStream remote,
            final AbstractProxy server,
            final ProxyEvent event) {
        super(client, remote);
        this.proxy = server;
        this.event = event;
    }

    @Override
    protected void onData(final byte[] buf, final int count, final int total) {
        event.setRequestSize(total);
        proxy.onRequestData(event, buf, count);
    }
}
