/*
 * Parses SSL handshake traffic and records two things on a ProxyEvent: the client certificates and
 * the first alert with level 2 and a nonzero description.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

final class AlertCapturingHandshakeParser extends SSLHandshakeParser {

    private ProxyEvent event;

    AlertCapturingHandshakeParser(SslSocketConnection connection, ProxyEvent event) {
        super();

        this.event = event;
    }

    @Override
    protected final void onCertificates(List<Certificate> certificates) {
        this.event.setClientCertificates(certificates);
    }

    /**
     * Client hello contents and byte totals are not recorded on the event.
     */
    @Override
    protected final void onClientHello(ClientHello clientHello) {
    }

    @Override
    protected final void onTotalBytes(long totalBytes) {
    }

    @Override
    public final void onAlert(final byte level, final byte description) {
        // A nonzero alert already on the event blocks later ones, so only the first qualifying
        // alert is kept; description 0 is close_notify in TlsAlertRegistry and is never stored.
        if (this.event.getSslAlert() == 0) {
            if (level == 2 && description != 0) {
                this.event.setSslAlert(description);
            }
        }
    }

}
