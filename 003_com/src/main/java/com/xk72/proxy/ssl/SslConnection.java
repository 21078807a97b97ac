package com.xk72.proxy.ssl;

import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ProxyRuleConfig;
import com.xk72.proxy.io.DelegatingSocket;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.PrefixedInputStream;
import com.xk72.proxy.net.SocketEndpoint;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Endpoint that acts as the TLS server toward the client of a wrapped socket endpoint; addresses,
 * ports and error reporting all pass through to the delegate.
 */
public final class SslConnection implements Endpoint {

    private final Endpoint delegate;
    private final SSLSocket sslSocket;
    private final HttpHeaderInputStream input;
    private final FieldsWriter output;
    private final String alpnProtocol;

    /**
     * Wraps the client socket of an endpoint in a server-mode SSLSocket and performs the handshake.
     *
     * @param sslCtx The context that creates the SSLSocket
     * @param delegate The Endpoint representing the client socket
     * @param config The SSL options for this request: an optional protocol and cipher suite to enforce
     * and the preferred ALPN protocol
     * @param event The event that records the handshake
     * @throws IOException In case anything goes wrong during the SSL handshake
     */
    @SuppressWarnings("resource")
    public SslConnection(SSLContext sslCtx, Endpoint delegate, ProxyRuleConfig config, ProxyEvent event) throws IOException {
        super();

        this.delegate = delegate;

        // build an SSLSocket
        final Socket clientSocket = ((SocketEndpoint) delegate).getSocket();
        // Replaced below when the header reader already buffered bytes; those bytes belong to the
        // TLS stream and would be lost if read straight from the socket.
        InputStream is = clientSocket.getInputStream();
        final OutputStream os = clientSocket.getOutputStream();

        // if any bytes are in the HttpHeaderInputStream's buffer,
        // we can't use the "real" socket input stream
        final HttpHeaderInputStream hhis = delegate.getReader();
        if (hhis.hasUnreadBytes()) {
            is = new PrefixedInputStream(hhis.drainBuffer(), clientSocket.getInputStream());
        }

        final ServerHandshakeObserver shr = new ServerHandshakeObserver(this, event);
        final AlertRecordingParser alr = new AlertRecordingParser(this, event);
        // The SSL layer talks through this wrapper, so incoming records feed the handshake
        // observer and outgoing records feed the alert parser while the handshake runs.
        final DelegatingSocket ds = new DelegatingSocket(clientSocket, new SSLRecordingInputStream(is, new SSLRecordParser(shr)), new SSLRecordingOutputStream(os, new SSLRecordParser(alr)));

        final int port = delegate.getRemotePort();
        // autoClose is false, so closing the SSLSocket leaves the client socket open; close()
        // shuts both.
        final SSLSocket sslClientSocket = (SSLSocket) sslCtx.getSocketFactory().createSocket(ds, "localhost", port, false);
        sslClientSocket.setNeedClientAuth(false);
        // Server mode: this side presents the certificate and never asks the client for one.
        sslClientSocket.setUseClientMode(false);

        // The label pins a single protocol only when it is among the rule names; otherwise the
        // context's defaults stay enabled.
        if (config.getLabel() != null && config.getRuleNames() != null && config.getRuleNames().contains(config.getLabel())) {
            final String[] label = new String[] { config.getLabel() };
            sslClientSocket.setEnabledProtocols(label);
        }

        // The tag pins the cipher suite only when some entry carries that name.
        if (config.getTag() != null && config.getEntries() != null
                && Stream.of(config.getEntries()).anyMatch(cipher -> cipher.getName().equals(config.getTag()))) {
            // keep the companion suite enabled next to the selected one when it is listed
            if (CipherSuite.COMPANION_SUITE != null && config.getEntries() != null
                    && Stream.of(config.getEntries()).anyMatch(cipher -> cipher == CipherSuite.COMPANION_SUITE)) {
                sslClientSocket.setEnabledCipherSuites(new String[] { CipherSuite.COMPANION_SUITE.getName(), config.getTag() });
            } else {
                // Normal selective cipher suite
                sslClientSocket.setEnabledCipherSuites(new String[] { config.getTag() });
            }
        }

        // Returns only once the handshake has completed and the application protocol decision is
        // recorded.
        final SSLSessionInfo sessionInfo = performHandshake(sslClientSocket, config.getHost());

        // sessionId carries the selected application protocol, or null when none was chosen.
        this.alpnProtocol = sessionInfo.sessionId;
        event.setClientSslDuration(sessionInfo.timestamp);
        event.setClientCipherSuite(sessionInfo.protocol);
        event.setClientSslProtocol(sessionInfo.host);
        event.setClientSslSessionID(sessionInfo.sessionTicket);
        if (event.getConnection() != null) {
            event.getConnection().setDescription(sessionInfo.host, sessionInfo.protocol, sessionInfo.sessionId);
        }

        // only set these if not already set
        if (sessionInfo.certificates != null && event.getClientCertificates() == null) {
            event.setClientCertificates(Arrays.asList(sessionInfo.certificates));
        }

        // All later reads and writes go through the TLS socket. Writes are buffered.
        this.sslSocket = sslClientSocket;
        this.input = new HttpHeaderInputStream(sslClientSocket.getInputStream());
        this.output = new FieldsWriter(new BufferedOutputStream(sslClientSocket.getOutputStream()));
    }

    /**
     * Registers the completion listener, installs the protocol selector when a host is given, and
     * starts the handshake. It then waits until timestamp is non-negative and sessionId is
     * non-null.
     */
    private SSLSessionInfo performHandshake(final SSLSocket sslClientSocket, final String host) throws IOException {
        final SSLSessionInfo sessionInfo = new SSLSessionInfo();

        final long now = System.currentTimeMillis();
        sslClientSocket.addHandshakeCompletedListener(new HandshakeResultListener(this, sessionInfo, now));

        // With no host no selector is installed, so the decision is preset to "" at once. The wait
        // loop could not see it otherwise.
        if (host == null) {
            // wake any waiting threads
            synchronized (sessionInfo) {
                sessionInfo.sessionId = "";
                sessionInfo.notifyAll();
            }
        } else {
            // Runs during the handshake and returns "", so the handshake goes on without ALPN, when
            // neither the configured protocol nor http/1.1 is offered. "" also marks that outcome in
            // sessionId, because null means still undecided.
            sslClientSocket.setHandshakeApplicationProtocolSelector((sock, clientProtocols) -> {
                // prefer the configured protocol, else http/1.1 if the client offers it
                final String newHost = host != null && clientProtocols.contains(host) ? host : (clientProtocols.contains("http/1.1") ? "http/1.1" : null);

                // wake any waiting threads
                synchronized (sessionInfo) {
                    sessionInfo.sessionId = newHost == null ? "" : newHost;
                    sessionInfo.notifyAll();
                }
                return newHost == null ? "" : newHost;
            });
        }

        // The completion listener may be notified on another thread, so this call alone does not
        // mean sessionInfo is filled.
        sslClientSocket.startHandshake();

        try {
            // wait for both the completed handshake and the protocol selection
            synchronized (sessionInfo) {
                // The selector runs during startHandshake, so if it was not called the client
                // offered no application protocols and none is selected.
                if (sessionInfo.sessionId == null) {
                    sessionInfo.sessionId = "";
                }
                // Looping also covers spurious wakeups.
                while (sessionInfo.timestamp < 0 || sessionInfo.sessionId == null) {
                    sessionInfo.wait();
                }
            }
            // an empty string means no protocol was selected
            if (sessionInfo.sessionId.isEmpty()) {
                sessionInfo.sessionId = null;
            }
        } catch (InterruptedException ie) {
            // An interrupt surfaces as a failed handshake.
            throw new IOException(ie);
        }
        return sessionInfo;
    }

    @Override
    public final void setPort(int port) {
        delegate.setPort(port);
    }

    @Override
    public final int getPort() {
        return delegate.getPort();
    }

    @Override
    public final String getLabel() {
        // The negotiated application protocol, or null.
        return this.alpnProtocol;
    }

    @Override
    public final HttpHeaderInputStream getReader() {
        return this.input;
    }

    @Override
    public final FieldsWriter getWriter() {
        return this.output;
    }

    @Override
    public final InetAddress getRemoteAddress() {
        return delegate.getRemoteAddress();
    }

    @Override
    public final int getRemotePort() {
        return delegate.getRemotePort();
    }

    @Override
    public final InetAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    @Override
    public final int getLocalPort() {
        return delegate.getLocalPort();
    }

    @Override
    public final void close() throws IOException {
        // Both are closed because the SSLSocket does not close the socket it wraps.
        sslSocket.close();
        delegate.close();
    }

    @Override
    public final void reportError(ProxyEvent event, int code, String message, Exception e, boolean close, boolean log) {
        delegate.reportError(event, code, message, e, close, log);
    }

}
