/*
 * Listening side of a proxy. bind opens the server socket and starts one non-daemon thread that
 * runs the accept loop. Each accepted socket becomes a ConnectionTask with a fresh context from
 * createContext and runs on its own worker thread. serverSocket and serverThread are volatile
 * because the accept thread shares them with callers of bind and stop, and clearing serverThread
 * is what ends the loop. The boolean flags are plain settings that have no effect inside this
 * class.
 */
package com.xk72.proxy.server;

import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.scope.ScopeMatcher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SocketProxyServer extends ScopeMatcher implements Runnable {
    static final Logger logger = LoggerFactory.getLogger("com.xk72.proxy.server.SocketProxyServer");
    private volatile ServerSocket serverSocket;
    private volatile Thread serverThread;
    private boolean verbose;
    private boolean ignoreErrors;
    private boolean enabled = true;
    private boolean transparentOnly;
    private boolean supportsTransparent;
    private boolean supportsH2;

    private SocketAddress bindAddress;

    /**
     * Changed only by ConnectionTask under its COUNT_LOCK. It counts running tasks, including
     * rejected clients until their sockets close.
     */
    int activeConnections = 0;

    public final boolean isListening() {
        if (serverSocket != null) {
            return true;
        }
        return false;
    }

    public final void listen(int port) throws IOException {
        // A port out of range, such as -1 or 70000, binds port 0 so the OS chooses one;
        // getLocalPort reports the port actually bound.
        if (port >= 0 && port <= 65535) {
            bind(new InetSocketAddress(port));
        } else {
            bind(new InetSocketAddress(0));
        }
    }

    public final void bind(final SocketAddress localAddress) throws IOException {
        // The first bind creates the socket and then starts the accept thread. Binding the same
        // address again does nothing.
        if (!isListening()) {
            this.serverSocket = createServerSocket(localAddress);
            bindAddress = localAddress;
            this.serverThread = new Thread(this, getClass().getName());
            this.serverThread.setPriority(Thread.NORM_PRIORITY);
            this.serverThread.setDaemon(false);
            this.serverThread.start();
        } else if (!localAddress.equals(bindAddress)) {
            final ServerSocket oldSocket = serverSocket;
            serverSocket = createServerSocket(localAddress);
            bindAddress = localAddress;
            // Closing the old socket makes its blocked accept throw. run stays quiet about that
            // because ss no longer equals serverSocket, then loops onto the new socket.
            oldSocket.close();
        }
    }

    private static ServerSocket createServerSocket(final SocketAddress localAddress) throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.bind(localAddress);
        return ss;
    }

    protected abstract ServerContext createContext();

    protected boolean shouldAccept(final Socket socket) {
        if (addressFilter != null) {
            return addressFilter.accepts(socket.getInetAddress());
        } else {
            return true;
        }
    }

    @Override
    public void run() {
        final ExecutorService executorService;
        // The platform-thread setting gives a cached pool; otherwise each task gets its own
        // virtual thread. In both cases the factory marks the threads as daemon.
        if (BackgroundExecutor.isPlatformThreads()) {
            executorService = Executors.newCachedThreadPool(new VirtualThreadFactory(this, false));
        } else {
            executorService = Executors.newThreadPerTaskExecutor(new VirtualThreadFactory(this, true));
        }
        try {
            // Ends once stop clears serverThread. stop also closes the socket, so a blocked accept
            // throws and the loop re-checks this condition.
            while (serverThread != null) {
                // Read serverSocket each loop in case it is reset.
                final ServerSocket ss = serverSocket;
                try {
                    final Socket socket = ss.accept();
                    executorService.execute(new ConnectionTask(this, socket, createContext()));
                } catch (final IOException e) {
                    // An IOException is logged only while the server is still running on the same
                    // socket, so errors caused by stop or a rebind are not logged.
                    if (serverThread != null && ss == serverSocket) {
                        logger.warn(e.toString(), e);
                    }
                }
            }
        } finally {
            // Tasks already submitted still run, but no new ones are accepted.
            executorService.shutdown();
        }
    }

    @Override
    public final void stop() throws IOException {
        if (this.serverThread != null) {
            // The interrupt alone does not unblock a blocked ServerSocket.accept. Closing the
            // socket below is what does.
            this.serverThread.interrupt();
            this.serverThread = null;
        }
        if (this.serverSocket != null) {
            this.serverSocket.close();
            this.serverSocket = null;
        }
    }

    public final int getLocalPort() {
        // Throws NullPointerException when the server is not listening.
        return this.serverSocket.getLocalPort();
    }

    public final boolean isVerbose() {
        return verbose;
    }

    public final void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

    public final boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public final void setIgnoreErrors(final boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public final boolean isActive() {
        return enabled;
    }

    public void setActive(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A transparent-only server takes every request as a transparent one, addressed by its Host
     * header.
     */
    public final boolean isTransparent() {
        return transparentOnly;
    }

    public final void setTransparentOnly(final boolean transparentOnly) {
        this.transparentOnly = transparentOnly;
    }

    /**
     * Whether requests with a relative URL (sent to the proxy transparently) are accepted.
     */
    public final boolean isRelativeUrlAllowed() {
        return supportsTransparent;
    }

    public final void setSupportsTransparent(final boolean supportsTransparent) {
        this.supportsTransparent = supportsTransparent;
    }

    /**
     * Whether HTTP/2 is offered to clients of intercepted TLS connections.
     */
    public final boolean isHttp2Enabled() {
        return supportsH2;
    }

    public final void setSupportsH2(final boolean supportsH2) {
        this.supportsH2 = supportsH2;
    }

}
