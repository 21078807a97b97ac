/*
 * Runnable that sends one recorded request through RepeatSession.sendRequest using a shared
 * RepeatContext.
 */
package com.solsavo.repeat;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Objects;

/**
 * Sends a single recorded request for a repeat session.
 */
final class RequestTask implements Runnable {
    private TransactionRecord request;
    private RepeatContext context;
    private RepeatSession session;

    RequestTask(RepeatSession repeatSession, TransactionRecord recordedTransaction, RepeatContext repeatContext) {
        this.request = recordedTransaction;
        this.context = repeatContext;
        this.session = Objects.requireNonNull(repeatSession);
    }

    @Override
    public final void run() {
        try {
            // IOException and ProxyException are swallowed so a failed send does not end the
            // worker; other exceptions propagate to the executor.
            this.session.sendRequest(this.request, this.context);
        } catch (IOException iOException) {
            // empty catch block
        } catch (ProxyException proxyException) {
            // empty catch block
        }
    }
}
