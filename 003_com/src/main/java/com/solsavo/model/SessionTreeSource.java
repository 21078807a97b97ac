/*
 * Hands TransactionProxyListener a fixed session, the one given at construction, as its current
 * session.
 */
package com.solsavo.model;

public final class SessionTreeSource extends TransactionProxyListener {

    private final Session2 root;

    public SessionTreeSource(Session2 root) {
        this.root = root;
    }

    @Override
    protected final Session2 currentSession() {
        return root;
    }

}
