/*
 * Handles one accepted client socket on a worker thread. It counts the connection as active,
 * passes the socket to the stream handler if the server accepts the client address, and in its
 * finally block always decrements the count and closes the socket.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyException;
import com.xk72.proxy.StreamHandler;
import com.xk72.proxy.net.SocketEndpoint;

import java.io.IOException;
import java.net.Socket;
import java.util.Objects;

final class ConnectionTask implements Runnable {

    private Socket socket;
    private StreamHandler connectionHandler;
    private SocketProxyServer server;

    private static final Object COUNT_LOCK = new Object();

    ConnectionTask(final SocketProxyServer server, final Socket socket, final StreamHandler connectionHandler) {
        this.socket = socket;
        this.connectionHandler = connectionHandler;
        this.server = Objects.requireNonNull(server);
    }

    @Override
    public final void run() {
        try {
            // COUNT_LOCK is static, so a single lock guards the counters of all servers.
            // activeConnections is a plain int and needs this lock.
            synchronized (COUNT_LOCK) {
                server.activeConnections++;
            }
            if (server.shouldAccept(this.socket)) {
                connectionHandler.handle(new SocketEndpoint(this.socket));
            }
        } catch (final Throwable t) {
            String message;
            // For an IOException or ProxyException the message includes the exception's text. Any
            // other throwable logs only the context string, and the throwable is still attached to
            // the log entry.
            if (t instanceof IOException) {
                message = "SocketProxyServer.run\t" + t;
            } else if (t instanceof ProxyException) {
                message = "SocketProxyServer.run\t" + t;
            } else {
                message = "SocketProxyServer.run";
            }
            SocketProxyServer.logger.error(message, t);
        } finally {
            synchronized (COUNT_LOCK) {
                server.activeConnections--;
            }
            try {
                // A client rejected by shouldAccept also reaches this point without a handler, so
                // closing the socket here is what drops it.
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (final IOException e) {
                // ignore
            }
        }
    }

}
