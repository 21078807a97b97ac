/*
 * Contract for objects that work on a connection's socket through handle and finish.
 */
package com.xk72.proxy.http;

import java.net.Socket;

public interface ConnectionHandler {
    void handle(Socket socket);

    void finish();
}
