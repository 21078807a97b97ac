/*
 * Records the server's side of a handshake into the proxy event: chosen version, session ID,
 * cipher suite, ALPN protocol, extensions and certificates. Once a CertificateRequest or
 * HelloRequest has been seen, later ServerHello and Certificate messages are dropped. Size,
 * elapsed time and alerts are recorded regardless of that flag.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Objects;

final class GuardedServerHandshakeParser extends SSLHandshakeParser {
    /**
     * Set by either request callback and never cleared for the life of this parser.
     */
    private boolean ignoreMessages = false;
    private ProxyEvent event;

    /**
     * The context is only checked for null and is not kept.
     */
    GuardedServerHandshakeParser(ServerHandshakeContext aContext, ProxyEvent aEvent) {
        this.event = aEvent;
        Objects.requireNonNull(aContext);
    }

    @Override
    public final void onCertificateRequest() {
        ignoreMessages = true;
    }

    @Override
    public final void onHelloRequest() {
        ignoreMessages = true;
    }

    @Override
    protected final void onServerHello(ServerHello aServerHello) {
        if (ignoreMessages) return;

        TlsVersion version = aServerHello.selectedVersion();
        event.setSslProtocol(version.getName());
        event.setSslSessionID(aServerHello.getSessionId());
        event.setCipherSuite(aServerHello.getCipherSuite());
        event.setAlpnProtocol(aServerHello.getAlpnProtocol());
        event.setServerExtensions(aServerHello.getExtensions());
        // The negotiated version, suite and ALPN protocol are also pushed to the event's
        // connection when one is attached.
        if (event.getConnection() != null)
            event.getConnection().updateNegotiated(version.getName(), aServerHello.getCipherSuite(), aServerHello.getAlpnProtocol());
    }

    @Override
    protected final void onCertificates(List<Certificate> aCertificates) {
        if (ignoreMessages) return;

        event.setServerCertificates(aCertificates);
    }

    @Override
    public final void onAlert(byte aLevel, byte aAlert) {
        // A stored 0 means no alert yet, so only the first non-zero fatal alert is kept.
        if (event.getSslAlert() == 0) {
            if (aLevel == 2 && aAlert != 0) // fatal alert level
                event.setSslAlert(aAlert);
        }
    }

    @Override
    protected final void onTotalBytes(long aNumBytes) {
        event.setResponseHandshakeSize((int) aNumBytes);
    }

    @Override
    protected final void onElapsed(long aMillis) {
        // Keeps the larger of the stored and reported elapsed times.
        if (event.getSslDuration() == null || aMillis > event.getSslDuration())
            event.setSslDuration(aMillis);
    }
}
