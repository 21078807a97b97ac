/*
 * Serves as a base for handlers that reach the remote side over a socket. It holds the socket, its
 * reader and writer, the raw streams, and a transport socket that subclasses fill in. close tears
 * all of these down and nulls the fields, so later calls see a disconnected handler; halfClose
 * ends only the output direction. hasPendingInput probes for readable data without consuming it,
 * pushing what it read back onto the reader.
 */
package com.xk72.proxy;

import com.xk72.throttle.ThrottledSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class SocketRemoteConnection implements ProxyHandler {

    protected Socket socket;
    protected com.xk72.proxy.io.HttpHeaderInputStream reader;
    protected com.xk72.proxy.io.FieldsWriter writer;
    public InputStream input;
    protected OutputStream output;
    /**
     * May be the same object as socket; close closes it separately only when it differs.
     */
    protected FallbackBindSocket transport;
    
    protected SocketRemoteConnection() {}

    public final void halfClose() throws IOException {
        final Socket s;
        // Does nothing without a socket. An SSLSocket is skipped because it does not support
        // shutdownOutput, and a socket that is already closed or output-shut is left as it is.
        if (null == (s = this.socket)) return;
        else if (s instanceof SSLSocket) return;
        else if (!s.isClosed() && !s.isOutputShutdown()) try {
            s.shutdownOutput();
        } catch (SocketException e) {}
    }

    @Override
    public final void close() {
        // Each resource is closed on its own with errors ignored, so a failure on the reader does
        // not stop the writer or the socket from closing.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ioe) {
            }

            reader = null;
        }

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ioe) {
            }

            writer = null;
        }

        if (socket != null) {
            if (log.isDebugEnabled()) log.debug("Disconnecting from {}", socket.getRemoteSocketAddress());

            try {
                socket.close();
            } catch (IOException ex) {}

            if (transport != socket) try {
                transport.close();
            } catch (IOException ex) {}

            socket = null;
            transport = null;
        }
    }

    /**
     * Tests if this socket's reader has data available for immediate consumption.
     * If the data is small enough (up to 8192 bytes) it will be buffered to allow
     * this test.
     */
    @Override
    @SneakyThrows
    public boolean hasPendingInput() {
        if (null == socket) return false;
        else if (transport instanceof ThrottledSocket) return ((ThrottledSocket) transport).isReadable();
        else try {
            final int prevTimeout = socket.getSoTimeout();
            try {
                // A 1 ms timeout turns the probe reads below into near-instant checks; the
                // previous timeout is restored in the finally block.
                socket.setSoTimeout(1);

                int a, b = -1;
                byte[] buf = null;
                // More than 8192 available bytes already proves data is pending, so nothing is
                // read or buffered.
                if ((a = reader.available()) > 8192) {  // Buffer too large
                    if (log.isTraceEnabled()) log.trace("Available too large to buffer {}", a);
                    return true;
                }
                else if (a > 0) {
                    if (log.isTraceEnabled()) log.trace("Buffering available {}", a);
                    try {
                        final int n = reader.read(buf = new byte[a]);
                        // A short read trims buf so that only bytes actually read are pushed back
                        // later.
                        if (n < a) buf = Arrays.copyOf(buf, Math.max(n, 0));
                    }
                    catch (SocketTimeoutException ste) {
                        if (log.isTraceEnabled()) log.trace("Timeout during available buffering");
                        return true;
                    }
                }

                try {
                    // Reading one more byte shows whether more data exists. b is pushed back
                    // before buf, so if the reader returns the most recently pushed bytes first,
                    // buf's bytes still come before b.
                    if (-1 != (b = reader.read())) {
                        reader.unread(b);
                        if (buf != null) reader.unread(buf);
                        return true;
                    }

                    if (buf != null) reader.unread(buf);
                }
                catch (SocketTimeoutException ste) {
                    // A timeout on the probe byte still returns true, after the buffered bytes are
                    // restored.
                    if (buf != null) reader.unread(buf);
                    return true;
                }

                return false;
            }
            finally {
                try {
                    socket.setSoTimeout(prevTimeout);
                } catch (SocketException se) {
                }
            }
        } catch (SocketException se) {
            // Socket errors while changing the timeout count as no pending input.
            return false;
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public String toString() {
        final Socket s;
        // Takes the address from transport and reports disconnected once close has cleared it.
        if (null == (s = this.transport)) return "Remote connection - DISCONNECTED";
        else return "Remote connection " + s.getRemoteSocketAddress();

    }

    public final Socket getSocket() { return socket; }
    @Override public final com.xk72.proxy.io.HttpHeaderInputStream getReader() { return reader; }
    @Override public final com.xk72.proxy.io.FieldsWriter getWriter() { return writer; }
}
