/*
 * Copies handshake parser callbacks onto a ProxyEvent: certificates through setClientCertificates,
 * and the first fatal alert. ClientHello and record-size callbacks are ignored.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

/* package private */ final class ServerHandshakeObserver extends SSLHandshakeParser {

    private ProxyEvent event;

    ServerHandshakeObserver(final SslConnection sslConnection, final ProxyEvent event) {
        this.event = event;
    }

    @Override
    protected final void onCertificates(final List<Certificate> certificates) {
        this.event.setClientCertificates(certificates);
    }

    @Override
    protected final void onClientHello(final ClientHello hello) {
    }

    @Override
    protected final void onRecordBytes(final long size) {
    }

    @Override
    public final void onAlert(final byte level, final byte alert) {
        // Keeps only the first non-zero alert at level 2, the TLS fatal level; a stored 0 means no
        // alert yet.
        if (this.event.getSslAlert() == (byte) 0 && level == (byte) 2 && alert != 0) {
            this.event.setSslAlert(alert);
        }
    }

}
