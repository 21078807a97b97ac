/*
 * Turns a certificate into a tree of label/value nodes for display in a tree table. For X.509
 * certificates, the root is named by the subject's common name. Its children hold serial, type,
 * subject and issuer names split into their parts, validity dates, SHA-1 and SHA-256 fingerprints,
 * and the full text form. Any other certificate type gets a root named by its type, with only its
 * key algorithm and text form.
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

    public static DefaultTreeTableNode buildCertificateNode(Certificate cert, AbstractFormatter formatter) {
        if (cert instanceof X509Certificate) {
            X509Certificate xcert = (X509Certificate) cert;

            X500Principal subjectPrincipal = xcert.getSubjectX500Principal();
            DefaultTreeTableNode root = new DefaultTreeTableNode(CertificateUtils.getCommonName(subjectPrincipal));
            // The serial uses the same colon-separated hex as fingerprints; toByteArray is
            // two's-complement, so a serial with its top bit set shows a leading 00 byte.
            root.add(new DefaultTreeTableNode("Serial Number", formatFingerprint(xcert.getSerialNumber().toByteArray())));
            root.add(new DefaultTreeTableNode("Type", xcert.getType() + " [v" + xcert.getVersion() + "] (" + xcert.getSigAlgName() + ")"));

            root.add(buildNameNode("Issued To", subjectPrincipal));
            root.add(buildNameNode("Issued By", xcert.getIssuerX500Principal()));

            if (xcert.getNotBefore() != null) {
                root.add(new DefaultTreeTableNode("Not Valid Before", formatter.formatDateTime(xcert.getNotBefore())));
            }
            if (xcert.getNotAfter() != null) {
                root.add(new DefaultTreeTableNode("Not Valid After", formatter.formatDateTime(xcert.getNotAfter())));
            }

            // Fingerprints are digests of the DER encoding. If encoding or a digest fails, the
            // whole Fingerprints node is left out and the rest of the tree is still returned.
            try {
                byte[] certBytes = xcert.getEncoded();
                DefaultTreeTableNode fingerprintsNode = new DefaultTreeTableNode("Fingerprints");

                fingerprintsNode.add(new DefaultTreeTableNode("SHA-1", formatFingerprint(MessageDigest.getInstance("SHA-1").digest(certBytes))));
                fingerprintsNode.add(new DefaultTreeTableNode("SHA-256", formatFingerprint(MessageDigest.getInstance("SHA-256").digest(certBytes))));

                root.add(fingerprintsNode);
            } catch (Exception ignored) {
            }

            root.add(new DefaultTreeTableNode("Full Details", cert.toString()));

            return root;
        } else {
            DefaultTreeTableNode root = new DefaultTreeTableNode(cert.getType());
            root.add(new DefaultTreeTableNode("Public Key Algorithm", cert.getPublicKey().getAlgorithm()));
            root.add(new DefaultTreeTableNode("Details", cert.toString()));

            return root;
        }
    }

    private static DefaultTreeTableNode buildNameNode(String description, X500Principal x500Principal) {
        DefaultTreeTableNode root = new DefaultTreeTableNode(description);
        try {
            LdapName ldapName = new LdapName(x500Principal.getName(X500Principal.RFC2253));
            for (Rdn rdn : ldapName.getRdns()) {
                // LdapName lists RDNs right to left, so inserting each at index 0 restores string
                // order. For example, "CN=a,O=b,C=c" yields children CN, O, C.
                root.insert(new DefaultTreeTableNode(rdn.getType(), rdn.getValue()), 0);
            }
        } catch (InvalidNameException e) {
            // When the name cannot be parsed, a single Value row shows the principal's text form
            // instead of its parts.
            root.add(new DefaultTreeTableNode("Value", x500Principal.toString()));
        }
        return root;
    }

    public static String formatFingerprint(byte[] bytes) {
        if (bytes == null) {
            return "-";
        }

        // Handling empty input here also keeps the capacity below from becoming -1, which
        // StringBuilder would reject.
        if (bytes.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(bytes.length * 3 - 1); // two hex digits per byte, colon-separated
        // Bytes are signed, so the mask after shifting is needed. For 0xAB (-85), -85 >> 4 is -6,
        // and -6 & 0xf is 10, giving 'A', then 0xB gives 'B'. A 20-byte SHA-1 digest becomes 59
        // characters.
        sb.append(hexDigit((bytes[0] >> 4) & 0xf));
        sb.append(hexDigit(bytes[0] & 0xf));
        for (int i = 1; i < bytes.length; i++) {
            sb.append(':');
            sb.append(hexDigit((bytes[i] >> 4) & 0xf));
            sb.append(hexDigit(bytes[i] & 0xf));
        }
        return sb.toString();
    }

    /**
     * Expects 0 to 15 and returns uppercase digits, so 9 gives '9' and 15 gives 'F'.
     */
    private static char hexDigit(int value) {
        if (value < 10) {
            return (char) ('0' + value);
        } else {
            return (char) ('A' + (value - 10));
        }
    }

}
