/*
 * Runs a single-use HTTP server on the loopback interface that answers one connection with the
 * contents of one file. The constructor binds a server socket on a free port, so callers can read
 * getLocalPort right away. run is then meant to run on a background thread: it accepts one
 * connection, serves the file and closes the server socket whatever happens. The response is
 * always 200 with length, content type and the file path in headers.
 */
package com.solsavo.tools;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;
import com.xk72.util.ContentTypeResolver;
import com.xk72.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.tools.MapLocalTool.MapLocalServerSocket")
class MapLocalServer implements Runnable {

    private File file;
    private ServerSocket serverSocket;

    MapLocalServer(File file) throws IOException {
        this.file = file;
        // Port 0 asks the system for a free ephemeral port. The backlog is 10, and binding to
        // loopback keeps the server off external interfaces.
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName(null));
    }

    @Override
    public void run() {
        try {
            // Only one connection is ever accepted; the finally block closes the server socket
            // afterwards, so later connections are refused.
            Socket socket = serverSocket.accept();
            serveFile(socket);
        } catch (IOException e) {
            // Failures are logged, not rethrown, because this runs on an executor thread with no
            // caller to report to.
            log.warn(e.toString(), e);
        } finally {
            try {
                serverSocket.close();
            } catch (IOException e) {
                log.warn(e.toString(), e);
            }
        }
    }

    /**
     * Serves a local file as an HTTP response over a socket.
     */
    protected void serveFile(Socket socket) throws IOException {
        try (HttpHeaderInputStream input = new HttpHeaderInputStream(socket.getInputStream())) {
            // The request headers are read only to consume them from the stream; the response does
            // not depend on them.
            input.readHeaders(true);
            // The length is taken before the body is copied and becomes the Content-Length header.
            long length = file.length();
            String contentType = ContentTypeResolver.getInstance().getContentType(file);
            if (contentType.equals("application/octet-stream")) {
                // serve unrecognised types as plain text
                contentType = "text/plain";
            }
            HttpFields fields = new HttpFields();
            fields.setResponseStatus(200, "OK");
            fields.addField("Content-Length", "" + length);
            fields.addField("Content-Type", contentType);
            fields.addField("X-Charles-Map-Local", file.toString());
            try (HttpRequestWriter writer = new HttpRequestWriter(socket.getOutputStream())) {
                writer.writeFields(fields, true);
                try (InputStream mapLocalStream = new BufferedInputStream(new FileInputStream(file))) {
                    StreamUtils.copy(mapLocalStream, writer);
                    writer.flush();
                }
            }
        } finally {
            // The accepted socket is closed even when reading headers or copying the file fails.
            socket.close();
        }
    }

    /**
     * @see ServerSocket#getLocalPort()
     */
    public final int getLocalPort() {
        // The socket is bound by the constructor, so this returns the real port at any point after
        // construction.
        return serverSocket.getLocalPort();
    }
}
