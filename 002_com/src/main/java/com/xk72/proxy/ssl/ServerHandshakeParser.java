/*
 * Copies what the server negotiated into the proxy event: chosen version, session ID, cipher
 * suite, ALPN protocol, extensions and certificate chain, plus the response handshake size,
 * largest elapsed time and first fatal alert. Unlike the guarded parser, every ServerHello and
 * Certificate message is recorded, so a later one overwrites an earlier one.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Objects;

final class ServerHandshakeParser extends SSLHandshakeParser {
    private ProxyEvent event;

    ServerHandshakeParser(SSLRemoteConnection aServer, ProxyEvent aEvent) {
        this.event = aEvent;
        Objects.requireNonNull(aServer);
    }

    @Override
    protected final void onCertificates(List<Certificate> aCertificates) {
        event.setServerCertificates(aCertificates);
    }

    @Override
    protected final void onServerHello(ServerHello aServerHello) {
        // selectedVersion prefers the supported_versions extension over the hello's version field.
        TlsVersion version = aServerHello.selectedVersion();
        event.setSslProtocol(version.getName());
        event.setSslSessionID(aServerHello.getSessionId());
        event.setCipherSuite(aServerHello.getCipherSuite());
        event.setAlpnProtocol(aServerHello.getAlpnProtocol());
        event.setServerExtensions(aServerHello.getExtensions());
        // The connection is updated only when the event has one attached.
        if (event.getConnection() != null)
            event.getConnection().updateNegotiated(version.getName(), aServerHello.getCipherSuite(), aServerHello.getAlpnProtocol());
    }

    @Override
    protected final void onTotalBytes(long aNumBytes) {
        event.setResponseHandshakeSize((int) aNumBytes);
    }

    @Override
    protected final void onElapsed(long aMillis) {
        // Keeps the largest elapsed value: reports of 40 then 25 leave 40.
        if (event.getSslDuration() == null || aMillis > event.getSslDuration())
            event.setSslDuration(aMillis);
    }

    @Override
    public final void onAlert(byte aLevel, byte aAlert) {
        if (event.getSslAlert() == 0) {
            // An alert of 0 is skipped because 0 in the event means none recorded.
            if (aLevel == 2 && aAlert != 0) // fatal alert level
                event.setSslAlert(aAlert);
        }
    }
}
