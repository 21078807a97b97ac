/*
 * Maps a raw request header to ConnectionInfo and handles a transaction with a ProxyConfig.
 */
package com.xk72.proxy;

public interface ConnectionResolver {
    ConnectionInfo resolveConnection(String requestHeader);

    void handleTransaction(ProxyConfig config);
}
