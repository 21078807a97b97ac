/*
 * Copies the server's side of the handshake into a ProxyEvent: chosen version, session id, cipher
 * suite, ALPN protocol, extensions and certificates. It also records response record sizes, the
 * longest handshake duration and the first fatal alert. Each callback from the parser base class
 * overwrites the earlier value.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Objects;

/**
 * Records the server's handshake messages in the event.
 */
final class ServerResponseRecorder extends SSLHandshakeParser {

    private final ProxyEvent event;

    ServerResponseRecorder(SSLRemoteConnection remote, ProxyEvent event) {
        this.event = event;
        Objects.requireNonNull(remote);
    }

    @Override
    protected final void onCertificates(List<Certificate> certificates) {
        // Replaces any certificates already in the event, whereas HandshakeListener only fills
        // them when they are absent.
        event.setServerCertificates(certificates);
    }

    @Override
    protected final void onServerHello(ServerHello hello) {
        final TlsVersion version = hello.selectedVersion();
        event.setSslProtocol(version.getName());
        event.setSslSessionID(hello.getSessionId());
        event.setCipherSuite(hello.getCipherSuite());
        event.setAlpnProtocol(hello.getAlpnProtocol());
        event.setServerExtensions(hello.getExtensions());

        // The connection is optional; when present, its description gets the same version, suite
        // and ALPN values.
        if (event.getConnection() != null) {
            event.getConnection().setDescription(version.getName(), hello.getCipherSuite(), hello.getAlpnProtocol());
        }
    }

    @Override
    protected final void onRecordBytes(long handshakeSize) {
        // The long is cast to int, so only its low 32 bits are kept.
        event.setResponseHandshakeSize((int) handshakeSize);
    }

    @Override
    protected final void onHandshakeElapsed(long sslDurationMs) {
        // Keeps the longest duration reported, shared with the client-side recorder's values: 90
        // after 150 leaves 150.
        if (event.getSslDuration() == null || sslDurationMs > event.getSslDuration()) {
            event.setSslDuration(sslDurationMs);
        }
    }

    @Override
    public final void onAlert(byte level, byte description) {
        // level 2 is a fatal alert
        if (event.getSslAlert() == 0 && level == 2 && description != 0) {
            // if multiple reported, keep first
            event.setSslAlert(description);
        }
    }

}
