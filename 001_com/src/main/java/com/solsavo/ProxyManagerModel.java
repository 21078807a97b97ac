package com.solsavo;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionProxyListener;

/**
 * Supplies the proxy manager's recording session to the transaction listener.
 *
 */
final class ProxyManagerModel extends TransactionProxyListener {

    private ProxyManager proxyManager;

    ProxyManagerModel(ProxyManager proxyManager) {
        this.proxyManager = proxyManager;
    }

    @Override
    protected final Session2 currentSession() {
        // Read on every call, so transactions go to whichever session is recording at that moment.
        return proxyManager.recordingSession;
    }
}
