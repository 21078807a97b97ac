/*
 * Copies handshake parser callbacks onto a single ProxyEvent: client certificates, the first fatal
 * alert, the request handshake size and the longest handshake time reported.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

/* package private */ final class ClientHandshakeObserver extends SSLHandshakeParser {

    private ProxyEvent event;

    ClientHandshakeObserver(final SSLPipe pipe, final ProxyEvent event) {
        this.event = event;
    }

    @Override
    protected final void onCertificates(final List<Certificate> certificates) {
        this.event.setClientCertificates(certificates);
    }

    @Override
    public final void onAlert(final byte level, final byte alert) {
        // Only the first non-zero alert at level 2, the TLS fatal level, is kept; a stored 0 means
        // no alert yet, so this method never overwrites one.
        if (this.event.getSslAlert() == (byte) 0 && level == (byte) 2 && alert != 0) {
            this.event.setSslAlert(alert);
        }
    }

    @Override
    protected final void onRecordBytes(final long size) {
        this.event.setRequestHandshakeSize((int) size);
    }

    @Override
    protected final void onHandshakeElapsed(final long ms) {
        // Keeps the maximum: a null duration means unset, and a later shorter value is ignored.
        if (this.event.getSslDuration() == null || ms > this.event.getSslDuration()) {
            this.event.setSslDuration(ms);
        }
    }

}
