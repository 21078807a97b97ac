/*
 * Serves a mapped local file the way its parent does, but over a server-side TLS session for
 * "localhost".
 */
package com.solsavo.tools;

import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class LocalhostSslSocketHandler extends MapLocalServer {

    LocalhostSslSocketHandler(File localFile) throws IOException {
        super(localFile);
    }

    // Layers a server-side TLS session for "localhost" over the accepted socket.
    @Override
    protected final void serveFile(Socket out) throws IOException {
        SSLSocketFactory sslSocketFactory = SSLContextFactory.createHostContext("localhost").getSocketFactory();
        // The final argument true makes closing the TLS socket close the accepted socket as well.
        SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(out, "localhost", out.getLocalPort(), true);
        // The socket acts as the server side and asks for no client certificate.
        socket.setNeedClientAuth(false);
        socket.setUseClientMode(false);
        super.serveFile(socket);
    }

}
