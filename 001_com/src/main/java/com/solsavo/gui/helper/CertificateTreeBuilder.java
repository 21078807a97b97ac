/*
 * Turns a certificate into a tree of label and value nodes for a tree table. X.509 certificates
 * get serial, type, subject and issuer name parts, validity dates formatted by the given
 * formatter, SHA-1 and SHA-256 fingerprints and the full text. Any other certificate type gets
 * only its type, key algorithm and text. toHexString also serves callers outside this class.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.lib.AbstractFormatter;
import com.solsavo.ssl.CertificateUtils;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public final class CertificateTreeBuilder {

    public static DefaultTreeTableNode buildCertificateNode(
        final Certificate cert,
        final AbstractFormatter lb)
    {
        if (cert instanceof X509Certificate) {
            final X509Certificate x509 = (X509Certificate)cert;
            final X500Principal subjectPrincipal = x509.getSubjectX500Principal();
            final DefaultTreeTableNode node = new DefaultTreeTableNode(CertificateUtils.getCommonName(subjectPrincipal));

            // BigInteger.toByteArray is two's complement, so serial 255 gives bytes 00 FF and
            // shows as "00:FF".
            node.add(new DefaultTreeTableNode("Serial Number", toHexString(x509.getSerialNumber().toByteArray())));
            node.add(new DefaultTreeTableNode("Type", x509.getType() + " [v" + x509.getVersion() + "] (" + x509.getSigAlgName() + ")"));

            node.add(buildPrincipalNode("Issued To", subjectPrincipal));
            node.add(buildPrincipalNode("Issued By", x509.getIssuerX500Principal()));

            if (x509.getNotBefore() != null) {
                node.add(new DefaultTreeTableNode("Not Valid Before", lb.formatDateTime(x509.getNotBefore())));
            }
            if (x509.getNotAfter() != null) {
                node.add(new DefaultTreeTableNode("Not Valid After", lb.formatDateTime(x509.getNotAfter())));
            }
            // If encoding or a digest fails, the exception is dropped and the node simply has no
            // Fingerprints child.
            try {
                final byte[] encoded = x509.getEncoded();
                final DefaultTreeTableNode fingerprintsNode = new DefaultTreeTableNode("Fingerprints");
                fingerprintsNode.add(new DefaultTreeTableNode("SHA-1", toHexString(MessageDigest.getInstance("SHA-1").digest(encoded))));
                fingerprintsNode.add(new DefaultTreeTableNode("SHA-256", toHexString(MessageDigest.getInstance("SHA-256").digest(encoded))));
                node.add(fingerprintsNode);
            } catch (final Exception e) {
            }
            node.add(new DefaultTreeTableNode("Full Details", cert.toString()));
            return node;
        } else {
            // Non-X.509 certificates carry no subject or dates through this API, so only generic
            // fields are shown.
            final DefaultTreeTableNode node = new DefaultTreeTableNode(cert.getType());
            node.add(new DefaultTreeTableNode("Public Key Algorithm", cert.getPublicKey().getAlgorithm()));
            node.add(new DefaultTreeTableNode("Details", cert.toString()));
            return node;
        }
    }

    private static DefaultTreeTableNode buildPrincipalNode(
        final String title,
        final X500Principal principal)
    {
        final DefaultTreeTableNode node = new DefaultTreeTableNode(title);
        try {
            // Parsing the RFC 2253 form splits the name into its individual attribute parts.
            final LdapName dn = new LdapName(principal.getName(X500Principal.RFC2253));
            for (final Rdn rdn : dn.getRdns()) {
                // getRdns lists parts right to left, so inserting each at index 0 restores the
                // string's order: "CN=a,O=b" yields CN first, then O.
                node.insert(new DefaultTreeTableNode(rdn.getType(), rdn.getValue()), 0);
            }
        } catch (final InvalidNameException e) {
            // A name that LdapName cannot parse is shown whole under a single Value child.
            node.add(new DefaultTreeTableNode("Value", principal.toString()));
        }
        return node;
    }

    /**
     * Gives "-" for null, "" for an empty array, else uppercase byte pairs joined by colons:
     * {0x0A, 0xFF} becomes "0A:FF". Capacity 3n-1 fits n pairs and n-1 colons.
     */
    public static String toHexString(final byte[] data) {
        if (data == null) {
            return "-";
        } else if (data.length == 0) {
            return "";
        } else {
            final StringBuilder sb = new StringBuilder(data.length * 3 - 1);
            // Masking with 0x0f after the shift strips sign extension, so byte 0xFF (-1) yields 15
            // for the high digit, not -1.
            sb.append(hexDigit((data[0] >> 4) & 0x0f));
            sb.append(hexDigit(data[0] & 0x0f));
            for (int i = 1; i < data.length; i++) {
                sb.append(':');
                sb.append(hexDigit((data[i] >> 4) & 0x0f));
                sb.append(hexDigit(data[i] & 0x0f));
            }
            return sb.toString();
        }
    }

    private static char hexDigit(final int value) {
        // Takes 0 to 15; 0x30 is '0' and 0x41 is 'A', so 9 gives '9' and 11 gives 'B'.
        return value < 10 ? (char)(value + 0x30) : (char)(0x41 + (value - 10));
    }
}
