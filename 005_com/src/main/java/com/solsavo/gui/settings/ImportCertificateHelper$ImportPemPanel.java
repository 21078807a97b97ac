package com.solsavo.gui.settings;

import com.solsavo.gui.lib.BetterTextArea;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.ssl.CertificateUtils;
import com.solsavo.ssl.PemUtils;
import com.xk72.keystore.KeyEntry;

import java.awt.GridLayout;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two PEM inputs, a private key and a certificate chain. The key is validated against the first
 * certificate's public key. getCertificate returns an entry only when a chain is present and a
 * matching key was accepted.
 */
public class ImportCertificateHelper$ImportPemPanel extends SettingsPanel {

    private final BetterTextArea privateKey = new BetterTextArea();
    private final JLabel keyError = new JLabel();
    private final BetterTextArea certChain = new BetterTextArea();
    private final JLabel certError = new JLabel();

    private Certificate[] certificates;
    private Key key;

    public ImportCertificateHelper$ImportPemPanel() {
        super("Certificate With Private Key");

        this.addTextArea(privateKey, "PEM Encoded Private Key");
        privateKey.getDocument().addDocumentListener(new PemPanelKeyListener(this));
        this.add(keyError, "hidemode 0");
        this.addTextArea(certChain, "PEM Encoded Certificates");
        certChain.getDocument().addDocumentListener(new CertificateChainDocumentListener(this));
        this.add(certError, "hidemode 0");
    }

    private void addTextArea(BetterTextArea area, String title) {
        area.setEditable(true);
        area.setLineWrap(false);
        area.setFont(com.solsavo.gui.utils.FontUtils.getMonospacedFont("TextArea"));
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.add(new JScrollPane(area));
        UIUtils.setGroupBoxTitle(panel, title);
        this.add(panel, "width 760lp, height 240lp, pushy, growy");
    }

    private void clearError(ImportCertificateHelper$ImportPemPanel$ErrorType type) {
        setError(type, "");
    }

    private void setError(ImportCertificateHelper$ImportPemPanel$ErrorType type, String message) {
        switch (type) {
            case PRIVATE_KEY:
                keyError.setText(message);
                break;
            case CERT_CHAIN:
                certError.setText(message);
        }
    }

    /**
     * Clears the key first, so a stale key never survives a change. Empty key text leaves no error
     * and no key. Because it reads the stored certificates, it must run again after the chain
     * changes.
     */
    protected void checkPrivateKey() {
        key = null;
        setError(ImportCertificateHelper$ImportPemPanel$ErrorType.PRIVATE_KEY, "");
        String keyText = privateKey.getText();
        if (keyText != null && !keyText.isEmpty()) {
            if (certificates == null || certificates.length <= 0) {
                // A key cannot be checked without certificates. The error text makes preSave
                // reject the dialog.
                setError(ImportCertificateHelper$ImportPemPanel$ErrorType.PRIVATE_KEY, "Cannot validate private key without certificate");
            } else {
                // check the cert and the key
                PublicKey pubKey = certificates[0].getPublicKey();
                PrivateKey privateKey;

                try {
                    // The key algorithm comes from the certificate, for example "RSA", so the PEM
                    // is parsed as the matching key type.
                    privateKey = PemUtils.parsePrivateKey(keyText, pubKey.getAlgorithm());
                } catch (Exception e) {
                    setError(ImportCertificateHelper$ImportPemPanel$ErrorType.PRIVATE_KEY, "Unable to parse private key");
                    return;
                }

                try {
                    this.key = null;
                    if (CertificateUtils.matchesPublicKey(pubKey, privateKey)) {
                        this.key = privateKey;
                    } else {
                        setError(ImportCertificateHelper$ImportPemPanel$ErrorType.PRIVATE_KEY, "Private key does not match public key from primary certificate");
                    }
                } catch (Exception e) {
                    setError(ImportCertificateHelper$ImportPemPanel$ErrorType.PRIVATE_KEY, "Unexpected error validating private key");
                }
            }
        }
    }

    /**
     * Keeps the certificates even when verification fails, so the key can still be checked against
     * element 0. The error label then blocks saving. Null clears the chain.
     */
    void validateCertChain(Certificate[] certificates) {
        this.certificates = certificates;
        try {
            setError(ImportCertificateHelper$ImportPemPanel$ErrorType.CERT_CHAIN, "");
            if (certificates != null) {
                if (!CertificateUtils.verifyChain(certificates)) {
                    setError(ImportCertificateHelper$ImportPemPanel$ErrorType.CERT_CHAIN, "Invalid certificate chain");
                }
            }
        } catch (Exception e) {
            setError(ImportCertificateHelper$ImportPemPanel$ErrorType.CERT_CHAIN, "Unexpected error validating certificate chain");
        }
    }

    public KeyEntry getCertificate() {
        if (certificates != null && key != null) {
            // Element 0 is the primary certificate and the full array is stored as its chain. The
            // alias is left null.
            return new KeyEntry(null, certificates[0], key, certificates);
        } else {
            return null;
        }
    }

    @Override
    public boolean preSave() throws SettingsException {
        String message = keyError.getText();
        if (message != null && !message.isEmpty()) {
            throw new SettingsException("Error with private key\n\t- " + message);
        }
        message = certError.getText();
        if (message != null && !message.isEmpty()) {
            throw new SettingsException("Error with certificate chain\n\t- " + message);
        }
        // A chain without an accepted key is rejected. With no certificates at all this check
        // passes and getCertificate returns null.
        if (certificates != null && key == null) {
            throw new SettingsException("You must supply a private key");
        }

        return true;
    }

    @Override
    public boolean save() {
        return true;
    }
}
