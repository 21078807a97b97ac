package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

/**
 * Watches the records the proxy sends to a TLS client and records the first fatal alert among
 * them on the event.
 */
/* package private */ final class AlertRecordingParser extends SSLHandshakeParser {

    private final ProxyEvent event;

    AlertRecordingParser(final SslConnection sslConnection, final ProxyEvent event) {
        this.event = event;
    }

    @Override
    public final void onAlert(final byte level, final byte alert) {
        // Level 2 is fatal; code 0 is skipped because 0 means nothing recorded yet.
        if (this.event.getSslAlert() == (byte) 0 && level == (byte) 2 && alert != 0) {
            this.event.setSslAlert(alert);
        }
    }
}
