package com.xk72.proxy;

/**
 * The object a ProxyEvent comes from: the proxy server or engine that runs the transaction.
 */
public interface ProxyEventSource {
}
