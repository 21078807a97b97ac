package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Objects;

/**
 * Records the server side of an SSL handshake in the event.
 * <p>
 * The server hello and certificates are no longer recorded once application data
 * or a change cipher spec has been seen.
 */
final class ServerHandshakeRecorder extends SSLHandshakeParser {

    /**
     * Once set it is never cleared, so only hellos and certificates before the first change cipher
     * spec or application data are recorded.
     */
    private boolean stopped = false;
    private final ProxyEvent event;

    ServerHandshakeRecorder(SSLRecordRelay tunnel, ProxyEvent event) {
        this.event = event;
        // The tunnel is only checked for null, not kept.
        Objects.requireNonNull(tunnel);
    }

    @Override
    public final void onApplicationData() {
        this.stopped = true;
    }

    @Override
    public final void onChangeCipherSpec() {
        this.stopped = true;
    }

    @Override
    protected final void onServerHello(ServerHello hello) {
        if (stopped) return;

        final TlsVersion version = hello.selectedVersion();
        event.setSslProtocol(version.getName());
        event.setSslSessionID(hello.getSessionId());
        event.setCipherSuite(hello.getCipherSuite());
        event.setAlpnProtocol(hello.getAlpnProtocol());
        event.setServerExtensions(hello.getExtensions());

        if (event.getConnection() != null) {
            event.getConnection().setDescription(version.getName(), hello.getCipherSuite(), hello.getAlpnProtocol());
        }
    }

    @Override
    protected final void onCertificates(List<Certificate> certificates) {
        if (stopped) return;

        event.setServerCertificates(certificates);
    }

    /**
     * Keeps only the first fatal alert with a non-zero description; 0 in the event means none
     * recorded yet.
     */
    @Override
    public final void onAlert(byte level, byte description) {
        // level 2 is a fatal alert
        if (event.getSslAlert() == 0 && level == 2 && description != 0) {
            // if multiple reported, keep first
            event.setSslAlert(description);
        }
    }

    @Override
    protected final void onRecordBytes(long handshakeSize) {
        // Sizes above Integer.MAX_VALUE are truncated by the cast.
        event.setResponseHandshakeSize((int) handshakeSize);
    }

    @Override
    protected final void onHandshakeElapsed(long sslDuration) {
        // Keeps the largest duration so another parser on the same event never lowers it.
        if (event.getSslDuration() == null || sslDuration > event.getSslDuration()) {
            event.setSslDuration(sslDuration);
        }
    }

}
