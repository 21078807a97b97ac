/*
 * Callback that processes one connection through its ConnectionContext.
 */
package com.xk72.proxy;

import java.io.IOException;

public interface ConnectionHandler {
    void handleConnection(ConnectionContext context) throws ProxyException, IOException;
}
