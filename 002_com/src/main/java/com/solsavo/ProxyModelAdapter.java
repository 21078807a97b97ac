/*
 * Lets TransactionTracker work on the ChangeTarget's session, reading the session field afresh on
 * every getSession call instead of capturing it at construction.
 */
package com.solsavo;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionTracker;

import java.util.Objects;

final class ProxyModelAdapter extends TransactionTracker {

    private ChangeTarget proxyManager;

    ProxyModelAdapter(ChangeTarget proxyManagerIn) {
        Objects.requireNonNull(proxyManagerIn);
        proxyManager = proxyManagerIn;
    }

    @Override
    protected final Session2 getSession() {
        return proxyManager.session;
    }
}
