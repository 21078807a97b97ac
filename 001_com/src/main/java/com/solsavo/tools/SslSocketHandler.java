/*
 * A MapLocalServer that serves files over TLS. Each accepted socket is wrapped in a server-side
 * SSL socket built from a context created for localhost, and the superclass then serves the file
 * through that wrapper.
 */
package com.solsavo.tools;

import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class SslSocketHandler extends MapLocalServer {

    SslSocketHandler(File rootFolder) throws IOException {
        super(rootFolder);
    }

    @Override
    protected final void serveFile(Socket socket) throws IOException {
        SSLContext sslContext = SSLContextFactory.createHostContext("localhost");
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        // With autoClose set to true, closing the SSL socket also closes the plain socket it
        // wraps. The local port is passed as the peer port argument.
        SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, "localhost", socket.getLocalPort(), true);
        sslSocket.setNeedClientAuth(false);
        // Server mode makes this side answer the handshake, and no client certificate is required.
        sslSocket.setUseClientMode(false);

        super.serveFile(sslSocket);
    }
}
