/*
 * Stream copier for a response body. On each onData call it records a size on the event and
 * reports the chunk to the proxy's response-data listeners. It logs a ProxyException instead of
 * letting it stop the copy.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseCopier extends StreamCopier {

    private static final Logger logger = LoggerFactory.getLogger("com.xk72.proxy.server.ResponseStreamCopier");

    private final AbstractProxy proxy;
    private final ProxyEvent event;

    public ResponseCopier(
            final InputStream remote,
            final OutputStream local,
            final AbstractProxy server,
            final ProxyEvent event) {
        super(remote, local);
        this.proxy = server;
        this.event = event;
    }

    @Override
    protected void onData(final byte[] buf, final int offset, final int len) {
        event.setResponseSize(len);
        try {
            // lets the compiler accept the ProxyException handler below
            if (false) {
                throw (ProxyException) null;
            }
            proxy.onResponseData(event, buf, offset);
        } catch (final ProxyException e) {
            // The exception is logged at warn level and swallowed, so copying continues.
            logger.warn(e.toString(), e);
        }
    }
}
