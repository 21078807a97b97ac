/*
 * Contract for the proxy core: it can be stopped, takes listeners and a configuration, and
 * receives callbacks for request parsing, body chunks, response headers, connection lifecycle,
 * exceptions, blocking and completion.
 */
package com.xk72.proxy;

import com.xk72.config.ProxyConfiguration;

import java.io.IOException;

public interface ProxyEngine {
    void stop() throws IOException;

    void addListener(ProxyListener proxyListener);

    void setConfiguration(ProxyConfiguration proxyConfiguration);

    void dispatchRequest(ProxyEvent proxyEvent);

    void onRequestComplete(ProxyEvent proxyEvent);

    void onConnectionEstablished(ProxyEvent proxyEvent);

    void onConnectionTerminated(ProxyEvent proxyEvent);

    /**
     * The only event callback here declared to throw ProxyException.
     */
    void onRequestParse(ProxyEvent proxyEvent) throws ProxyException;

    void writeRequestBody(ProxyEvent proxyEvent, byte[] buffer, int length);

    void onResponseHeader(ProxyEvent proxyEvent);

    void writeResponseBody(ProxyEvent proxyEvent, byte[] buffer, int length);

    void onException(ProxyEvent proxyEvent);

    void onBlocked(ProxyEvent proxyEvent);

    void onComplete(ProxyEvent proxyEvent);
}
