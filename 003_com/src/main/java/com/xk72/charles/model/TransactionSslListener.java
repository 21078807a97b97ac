/*
 * Receives TLS handshake callbacks from the parser it extends and copies alerts, server
 * certificates and ServerHello details onto the transaction it was built with.
 */
package com.xk72.charles.model;

import com.xk72.proxy.ssl.FlaggingHandshakeParser;
import com.xk72.proxy.ssl.ServerHello;

import java.security.cert.Certificate;
import java.util.List;

final class
TransactionSslListener extends FlaggingHandshakeParser
{
    private Transaction transaction;

    TransactionSslListener(final Transaction transaction)
    {
        super();
        this.transaction = transaction;
    }

    @Override
    public final void 
    onAlert(byte alertLevel, byte alertDescription) 
    {
        // only fatal alerts with a description are recorded
        if (2 == alertLevel && 0 != alertDescription)
        {
            // In TLS, alert level 2 is fatal and description 0 is close_notify.
            transaction.setSslAlert(alertDescription);
        }
    }

    @Override
    protected final void 
    onCertificates(List<Certificate> certs)
    {
        transaction.setServerCertificates(certs);
    }

    @Override
    protected final void 
    onServerHello(ServerHello serverHello)
    {
        // Each call overwrites earlier values, so a later ServerHello seen by the same listener
        // replaces these fields.
        transaction.setSslProtocol(serverHello.selectedVersion().getName());
        transaction.setSslSessionID(serverHello.getSessionId());
        transaction.setCipherSuite(serverHello.getCipherSuite());
        transaction.setAlpnProtocol(serverHello.getAlpnProtocol());
        transaction.setServerExtensions(serverHello.getExtensions());
    }
}
