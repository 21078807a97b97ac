/*
 * Fills a fixed tree table with TLS details for one transaction: protocol, alert, session
 * resumption, cipher suite, ALPN, certificates and extensions. The constructor builds every row
 * once under the inherited root. setTransactions then rewrites values on those same row objects
 * for each transaction, detaching rows that have no data and re-attaching them when a later
 * transaction does. Which rows are filled depends on whether a protocol was negotiated, only
 * offered by the client, or neither. Changes are announced through the inherited model's fire
 * methods so the table redraws.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.helper.CertificateTreeBuilder;
import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ssl.CipherSuiteInfo;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.ssl.TLSExtensionHelper;
import com.xk72.proxy.ssl.TlsAlerts;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

public final class TlsDetailsPanel extends TransactionDetails {

    /**
     * Protocol
     * |- Client Supported
     * |- Charles to Client
     * |- Server Chosen
     * <p>
     * Alert Code
     * <p>
     * Session Resumed
     * |- Client Requested
     * |- Client Session Id
     * |- Charles Requested
     * |- Server Session Id
     * <p>
     * Cipher Suite
     * |- Client Supported
     * |- Charles to Client
     * |- Server Chosen
     * <p>
     * ALPN
     * |- Client Supported
     * |- Charles Supported
     * -- Server Chosen
     * <p>
     * Client Certificates
     * <p>
     * Server Certificates
     * <p>
     * Extensions
     * |- Client
     * |- Charles to Client
     * |- Charles to Server
     * |- Server
     */

    private DefaultTreeTableNode sessionResumedNode;

    /**
     * Rows are kept as fields so setTransactions can set, rename, detach and re-attach the same
     * node objects for each transaction instead of rebuilding the tree.
     */
    private DefaultTreeTableNode clientRequestedNode;
    private DefaultTreeTableNode serverSessionIdNode;
    private DefaultTreeTableNode clientSessionIdNode;
    private DefaultTreeTableNode charlesRequestedNode;

    private DefaultTreeTableNode protocolNode;
    private DefaultTreeTableNode serverChosenNode;
    private DefaultTreeTableNode clientSupportedNode;
    private DefaultTreeTableNode charlesToClientNode;

    private DefaultTreeTableNode cipherSuiteNode;
    private DefaultTreeTableNode cipherClientSupportedNode;
    private DefaultTreeTableNode cipherServerChosenNode;
    private DefaultTreeTableNode cipherCharlesToClientNode;

    private DefaultTreeTableNode alpnNode;
    private DefaultTreeTableNode alpnClientSupportedNode;
    private DefaultTreeTableNode alpnCharlesSupportedNode;
    private DefaultTreeTableNode alpnServerChosenNode;

    private DefaultTreeTableNode clientCertificatesNode;
    private DefaultTreeTableNode serverCertificatesNode;
    private DefaultTreeTableNode extensionsNode;
    private DefaultTreeTableNode extensionsClientNode;
    private DefaultTreeTableNode extensionsCharlesToClientNode;
    private DefaultTreeTableNode extensionsCharlesToServerNode;
    private DefaultTreeTableNode extensionsServerNode;
    private DefaultTreeTableNode alertCodeNode;

    public TlsDetailsPanel() {
        super();
        // Add columns.
        model.addColumn("Name");
        model.addColumn("Value", String.class);
        // Build the tree table
        root.add(protocolNode = new DefaultTreeTableNode("Protocol"));
        {
            protocolNode.add(clientSupportedNode = new DefaultTreeTableNode("Client Supported"));
            protocolNode.add(charlesToClientNode = new DefaultTreeTableNode("Charles to Client"));
            protocolNode.add(serverChosenNode = new DefaultTreeTableNode("Server Chosen"));
        }
        root.add(alertCodeNode = new DefaultTreeTableNode("Alert Code"));
        root.add(sessionResumedNode = new DefaultTreeTableNode("Session Resumed"));
        {
            sessionResumedNode.add(clientRequestedNode = new DefaultTreeTableNode("Client Requested"));
            sessionResumedNode.add(clientSessionIdNode = new DefaultTreeTableNode("Client Session ID"));
            sessionResumedNode.add(charlesRequestedNode = new DefaultTreeTableNode("Charles Requested"));
            sessionResumedNode.add(serverSessionIdNode = new DefaultTreeTableNode("Server Session ID"));
        }
        root.add(cipherSuiteNode = new DefaultTreeTableNode("Cipher Suite"));
        {
            cipherSuiteNode.add(cipherClientSupportedNode = new DefaultTreeTableNode("Client Supported"));
            cipherSuiteNode.add(cipherCharlesToClientNode = new DefaultTreeTableNode("Charles to Client"));
            cipherSuiteNode.add(cipherServerChosenNode = new DefaultTreeTableNode("Server Chosen"));
        }
        root.add(alpnNode = new DefaultTreeTableNode("ALPN"));
        {
            alpnNode.add(alpnClientSupportedNode = new DefaultTreeTableNode("Client Supported"));
            alpnNode.add(alpnCharlesSupportedNode = new DefaultTreeTableNode("Charles Supported"));
            alpnNode.add(alpnServerChosenNode = new DefaultTreeTableNode("Server Chosen"));
        }
        // Client/Server certificates
        root.add(clientCertificatesNode = new DefaultTreeTableNode("Client Certificates"));
        root.add(serverCertificatesNode = new DefaultTreeTableNode("Server Certificates"));
        // Extensions
        root.add(extensionsNode = new DefaultTreeTableNode("Extensions"));
        {
            extensionsNode.add(extensionsClientNode = new DefaultTreeTableNode("Client"));
            extensionsNode.add(extensionsCharlesToClientNode = new DefaultTreeTableNode("Charles to Client"));
            extensionsNode.add(extensionsCharlesToServerNode = new DefaultTreeTableNode("Charles to Server"));
            extensionsNode.add(extensionsServerNode = new DefaultTreeTableNode("Server"));
        }
    }

    /**
     * There is nothing to recompute here, because every value is written in setTransactions.
     */
    @Override
    public final void refresh() {
    }

    @Override
    public final void setTransactions(ModelNode2[] models) {
        // Only the first node is shown. It must be a TransactionRecord, and an empty array
        // throws.
        TransactionRecord transaction = (TransactionRecord) models[0];
        // Three cases follow. A negotiated protocol fills every section, a protocol only offered
        // by the client shows client-side values plus any alert, and neither shows dashes.
        if (transaction.getSslProtocol() != null) {
            // Successful TLS negotiation
            final TransactionRecord t = transaction;
            String resumedValue;
            // Populate the resumed details
            if (t.getClientSslSessionId() == null) {
                resumedValue =
                        Boolean.TRUE.equals(t.getKeptAlive()) ?
                                "N/A (Connection kept alive)" :
                                (t.getSslSessionId() != null &&
                                        t.getSslSessionId().length > 0 &&
                                        Arrays.equals(t.getSslSessionId(), t.getClientProposedSslSessionId())) ?
                                        "Yes" :
                                        (t.getSslSessionId() != null &&
                                                t.getSslSessionId().length > 0 &&
                                                Arrays.equals(t.getSslSessionId(), t.getProposedSslSessionId())) ?
                                                "Yes" :
                                                "No";
            } else {
                // Each side resumes only when its non-empty session ID equals the ID proposed on
                // that side: clientSslSessionId is compared with the client-proposed ID, and
                // sslSessionId with the proposed ID.
                boolean clientResumed =
                        t.getClientSslSessionId() != null &&
                                t.getClientSslSessionId().length > 0 &&
                                Arrays.equals(t.getClientSslSessionId(), t.getClientProposedSslSessionId());
                boolean serverResumed =
                        t.getSslSessionId() != null &&
                                t.getSslSessionId().length > 0 &&
                                Arrays.equals(t.getSslSessionId(), t.getProposedSslSessionId());
                // A kept-alive server connection gives N/A first. A kept-alive client connection
                // reports only the server result. Otherwise the two results combine, so
                // serverResumed true with clientResumed false gives 'Yes (Server session resumed,
                // client session restarted)'. Boolean.TRUE.equals treats a null kept-alive flag as
                // false.
                resumedValue =
                        Boolean.TRUE.equals(t.getKeptAlive()) ?
                                "N/A (Connection kept alive)" :
                                Boolean.TRUE.equals(t.getClientKeptAlive()) ?
                                        serverResumed ?
                                                "Yes (Server session resumed, client connection kept alive)" :
                                                "No (Server session restarted, client connection kept alive)" :
                                        serverResumed ?
                                                clientResumed ?
                                                        "Yes" :
                                                        "Yes (Server session resumed, client session restarted)" :
                                                clientResumed ?
                                                        "No (Client session resumed, server session restarted)" :
                                                        "No";
            }
            sessionResumedNode.setValue(resumedValue);
            clientRequestedNode.setValue(CertificateTreeBuilder.formatFingerprint(transaction.getClientProposedSslSessionId()));
            serverSessionIdNode.setValue(CertificateTreeBuilder.formatFingerprint(transaction.getSslSessionId()));
            // With neither a client session ID nor a proposed ID, only one hop has session data.
            // The labels drop their Client and Server prefixes and the two middle rows are
            // detached. fireNodesChanged after each rename makes the table repaint that label.
            if (transaction.getClientSslSessionId() == null && transaction.getProposedSslSessionId() == null) {
                clientRequestedNode.setName("Requested");
                model.fireNodesChanged(model, clientRequestedNode.getPath());
                serverSessionIdNode.setName("Session ID");
                model.fireNodesChanged(model, serverSessionIdNode.getPath());
                removeNode(clientSessionIdNode);
                removeNode(charlesRequestedNode);
            } else {
                clientRequestedNode.setName("Client Requested");
                model.fireNodesChanged(model, clientRequestedNode.getPath());
                serverSessionIdNode.setName("Server Session ID");
                model.fireNodesChanged(model, serverSessionIdNode.getPath());
                // These rows are re-attached after their preceding rows, because an earlier
                // transaction may have detached them. Their values are set once they are back in
                // place.
                addChildAfter(sessionResumedNode, clientSessionIdNode, clientRequestedNode);
                clientSessionIdNode.setValue(CertificateTreeBuilder.formatFingerprint(transaction.getClientSslSessionId()));
                addChildAfter(sessionResumedNode, charlesRequestedNode, clientSessionIdNode);
                charlesRequestedNode.setValue(CertificateTreeBuilder.formatFingerprint(transaction.getProposedSslSessionId()));
            }
            // Populate the various values
            protocolNode.setValue(transaction.getSslProtocol());
            clientSupportedNode.setValue(displayValue(transaction.getClientProposedSslProtocol()));
            serverChosenNode.setValue(transaction.getSslProtocol());
            // setOrRemoveValue receives the parent, the row, a neighbouring row and a value that
            // may be null. describeAlert returns null when no alert was recorded.
            setOrRemoveValue(protocolNode, charlesToClientNode, serverChosenNode, transaction.getClientSslProtocol());
            setOrRemoveValue(root, alertCodeNode, protocolNode, describeAlert(transaction.getSslAlert()));

            // Like the protocol, the cipher suite appears both on the section row and on its
            // Server Chosen child.
            cipherSuiteNode.setValue(transaction.getCipherSuite());
            cipherClientSupportedNode.setValue(transaction.getClientProposedCipherSuites());
            cipherServerChosenNode.setValue(transaction.getCipherSuite());
            setOrRemoveValue(cipherSuiteNode, cipherCharlesToClientNode, cipherServerChosenNode, transaction.getClientCipherSuite());

            alpnNode.setValue(displayValue(transaction.getAlpnProtocol()));
            alpnClientSupportedNode.setValue(displayValue(transaction.getClientProposedAlpnProtocols()));
            alpnServerChosenNode.setValue(displayValue(transaction.getAlpnProtocol()));
            setOrRemoveValue(alpnNode, alpnCharlesSupportedNode, alpnServerChosenNode, transaction.getProposedAlpnProtocols());
        } else if (transaction.getClientProposedSslProtocol() != null) {
            // The client offered a protocol but none was negotiated, so only client-side values
            // and any alert are shown. getSslProtocol is null in this branch, which is why the
            // server rows go through displayValue.
            String alertDescription = describeAlert(transaction.getSslAlert());

            sessionResumedNode.setValue("-");
            clientRequestedNode.setValue(CertificateTreeBuilder.formatFingerprint(transaction.getClientProposedSslSessionId()));
            // No per-hop session IDs apply here, so both middle session rows are detached.
            removeNode(clientSessionIdNode);
            removeNode(charlesRequestedNode);
            serverSessionIdNode.setValue(CertificateTreeBuilder.formatFingerprint(transaction.getSslSessionId()));
            protocolNode.setValue(transaction.getClientProposedSslProtocol());
            clientSupportedNode.setValue(transaction.getClientProposedSslProtocol());
            serverChosenNode.setValue(displayValue(transaction.getSslProtocol()));
            removeNode(charlesToClientNode);
            setOrRemoveValue(root, alertCodeNode, protocolNode, alertDescription);
            cipherSuiteNode.setValue(displayValue(transaction.getCipherSuite()));
            cipherClientSupportedNode.setValue(transaction.getClientProposedCipherSuites());
            cipherServerChosenNode.setValue(displayValue(transaction.getCipherSuite()));
            removeNode(cipherCharlesToClientNode);

            alpnNode.setValue(displayValue(transaction.getAlpnProtocol()));
            alpnClientSupportedNode.setValue(displayValue(transaction.getClientProposedAlpnProtocols()));
            alpnServerChosenNode.setValue(displayValue(transaction.getAlpnProtocol()));
            removeNode(alpnCharlesSupportedNode);
        } else {
            // SSL negotiation wasn't attempted (or Charles has no information)
            sessionResumedNode.setValue("-");

            // Every remaining row shows '-', and every optional row, the alert included, is
            // detached.
            clientRequestedNode.setValue("-");
            removeNode(clientSessionIdNode);
            removeNode(charlesRequestedNode);
            serverSessionIdNode.setValue("-");

            protocolNode.setValue("-");
            clientSupportedNode.setValue("-");
            serverChosenNode.setValue("-");
            removeNode(charlesToClientNode);
            removeNode(alertCodeNode);

            cipherSuiteNode.setValue("-");
            cipherClientSupportedNode.setValue("-");
            cipherServerChosenNode.setValue("-");
            removeNode(cipherCharlesToClientNode);

            alpnNode.setValue("-");
            alpnClientSupportedNode.setValue("-");
            alpnServerChosenNode.setValue("-");
            removeNode(alpnCharlesSupportedNode);
        }
        // Add the certificates (client)
        List<Certificate> certificates;
        // Children are cleared in both branches, so certificates from the previous transaction do
        // not stay. The row value is the count, for example 2 for a two-certificate chain, and
        // each certificate becomes a subtree built with the inherited formatter.
        if ((certificates = transaction.getClientCertificates()) != null && !certificates.isEmpty()) {
            clientCertificatesNode.removeAllChildren();
            clientCertificatesNode.setValue(certificates.size());
            for (Certificate certificate : certificates) {
                clientCertificatesNode.add(CertificateTreeBuilder.buildCertificateNode(certificate, formatter));
            }
        } else {
            clientCertificatesNode.removeAllChildren();
            clientCertificatesNode.setValue("-");
        }
        // fireStructureChanged tells the table that this node's children changed, not only its
        // value.
        model.fireStructureChanged(clientCertificatesNode);
        // Add the certificates (server)
        if ((certificates = transaction.getServerCertificates()) != null && !certificates.isEmpty()) {
            serverCertificatesNode.removeAllChildren();
            serverCertificatesNode.setValue(certificates.size());
            for (Certificate certificate : certificates) {
                serverCertificatesNode.add(CertificateTreeBuilder.buildCertificateNode(certificate, formatter));
            }
        } else {
            serverCertificatesNode.removeAllChildren();
            serverCertificatesNode.setValue("-");
        }
        model.fireStructureChanged(serverCertificatesNode);
        // Add the extensions
        addExtensions(extensionsClientNode, true, false, transaction.getClientProposedExtensions());
        addExtensions(extensionsCharlesToClientNode, false, true, transaction.getClientExtensions());
        addExtensions(extensionsCharlesToServerNode, true, true, transaction.getProposedExtensions());
        addExtensions(extensionsServerNode, false, false, transaction.getServerExtensions());
        // This runs last, once every row value and child list has been written.
        model.setRoot(model.getRoot());
    }

    /**
     * Code 0 means no alert and yields null. A code that TlsAlerts does not know gives 'Unknown
     * alert code (n)', and a known code gives 'name (n) - alias'.
     */
    private static String describeAlert(byte alertCode) {
        if (alertCode == 0) {
            return null;
        }
        CipherSuiteInfo info;
        if ((info = TlsAlerts.findByCode(alertCode)) == null) {
            return "Unknown alert code (" + alertCode + ")";
        }
        return info.name + " (" + alertCode + ") - " + info.alias;
    }

    private static DefaultTreeTableNode createExtensionNode(final SSLExtension extension, boolean isConnectionCreated) {
        // The name is the helper's type name followed by the numeric type in parentheses. The
        // description comes from the helper, using the raw data and the isConnectionCreated flag,
        // which addExtensions fills from isClientSupported.
        String name = TLSExtensionHelper.getName(extension.getType()) + " (" + extension.getType() + ")";
        Object description = TLSExtensionHelper.describe(
                extension.getType(),
                extension.getData(),
                isConnectionCreated
        );
        return new DefaultTreeTableNode(name, description);
    }

    /**
     * The parameter shadows the extensionsNode field: this.extensionsNode is the Extensions
     * section, and the parameter is one of its four child rows.
     */
    private void addExtensions(
            final DefaultTreeTableNode extensionsNode,
            boolean isClientSupported,
            boolean isServerSupported,
            List<SSLExtension> extensions) {
        if (extensions != null && !extensions.isEmpty()) {
            int idx;
            // "Charles to Client" goes at index 1, right after the "Client" row. Otherwise the index
            // is one before the last child, keeping the row ahead of the "Server" row.
            // With only "Client" and "Server" present the index is 1; once "Charles to Client" is
            // in, it is 2.
            if (isServerSupported) {
                // Server supported means Charles itself supports it
                addChild(this.extensionsNode, extensionsNode, idx = (extensionsNode == extensionsCharlesToClientNode
                        ? 1 : this.extensionsNode.getChildCount() - 1));
            }
            // The row is cleared first so extensions from the previous transaction do not remain,
            // and its value becomes the count.
            extensionsNode.removeAllChildren();
            extensionsNode.setValue(extensions.size());
            for (final SSLExtension extension : extensions) {
                extensionsNode.add(createExtensionNode(extension, isClientSupported));
            }
        } else {
            // An empty middle row is detached and the method returns before the
            // fireStructureChanged below. The Client and Server rows stay attached and show '-'.
            if (isServerSupported) {
                removeNode(extensionsNode);
                return;
            }
            extensionsNode.setValue("-");
            extensionsNode.removeAllChildren();
        }
        model.fireStructureChanged(extensionsNode);
    }

}
