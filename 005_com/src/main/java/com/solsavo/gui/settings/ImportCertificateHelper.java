/*
 * Builds the settings UI for server certificates kept in a secure certificate store.
 * createSecureStorePanel wraps a caller's panel under a status area and create, unlock and reset
 * buttons, and hands store state changes to a state handler while the wrapper is displayed. Two
 * import paths, a PKCS#12 file picked in a chooser and PEM text pasted into ImportPemPanel, each
 * produce a KeyEntry for a CertificateSelectedListener. The PKCS#12 path checks the chain and the
 * key against the first certificate before calling the listener; the PEM panel runs those checks
 * as its text is validated and blocks saving on errors. CertificatesTableModel shows the store's
 * server certificates and writes adds and removals through to the store, reporting store failures
 * through the application context instead of throwing.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BetterTextArea;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateUtils;
import com.solsavo.ssl.CertificateFileLoader;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.PKCS12CertificateLoaderException;
import com.solsavo.ssl.PemUtils;
import com.solsavo.ssl.SslManager;
import com.xk72.keystore.KeyEntry;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public final class ImportCertificateHelper {

    /**
     * The state listener is registered only while the returned panel is in a displayed hierarchy,
     * so a wrapper that is never shown never registers with the store.
     */
    public static JPanel createSecureStorePanel(final CertificateStore store, JComponent panel) {
        var topPanel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill, grow]"));

        var unlockAction = new UnlockStoreAction("Unlock Secure Store", store);
        var unlockButton = new JButton(unlockAction);
        var resetAction = new ResetStoreAction("Reset Secure Store", store);
        var resetButton = new JButton(resetAction);
        var createAction = new CreateStoreAction("Create Secure Store", store);
        var createButton = new JButton(createAction);

        // The status area starts empty and is handed to the state handler together with the
        // buttons and the wrapped panel.
        var statusLabel = FormUtils.createWideTextArea("");

        topPanel.add(statusLabel);
        // The "split" constraint lets the unlock and reset buttons that follow share this row
        // instead of each wrapping onto its own line.
        topPanel.add(createButton, "split");
        topPanel.add(unlockButton);
        topPanel.add(resetButton);

        var listener = new SecureStoreStateHandler(statusLabel, topPanel, panel, unlockButton, resetButton, createButton);

        // With "hidemode 3", components that are made invisible take no space, so hiding the top
        // area or the wrapped panel collapses its row.
        JPanel mainPanel = new JPanel(new MigLayout("hidemode 3, wrap, fillx, ins 0", "[fill]")) {
            @Override
            public void addNotify() {
                super.addNotify();

                // addStateListener returns the current state; passing it straight to the listener
                // brings the display in line at once instead of waiting for the next state change.
                var initialState = store.addStateListener(listener);
                listener.onStateChanged(initialState);
            }

            @Override
            public void removeNotify() {
                // Unregistering in the counterpart of addNotify keeps registrations paired, so
                // each time the panel is shown and hidden it adds and removes one listener.
                store.removeStateListener(listener);

                super.removeNotify();
            }
        };

        mainPanel.add(topPanel, "pushx");
        mainPanel.add(panel, "grow, push");

        return mainPanel;
    }

    /**
     * Only files chosen with the approve option are read; a cancelled chooser, a null or empty
     * load result, or any failed check returns without calling the listener.
     */
    public static void importPkcs12Certificate(JComponent parent, CertificateSelectedListener listener) {
        final SslManager sslManager = CharlesContext.getInstance().getSslManager();

        var chooser = FileChooserUtil.getChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Choose a PKCS#12 certificate file");
        var filter = new ExtensionFileFilter(new String[]{
                "p12", "pkcs12"
        }, "PKCS#12 key file");
        chooser.setFileFilter(filter);
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            var certFile = chooser.getSelectedFile();
            final CertificateFileLoader loader = sslManager.getCertificateLoader();
            var container = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, parent);
            try {
                var certChains = loader.loadCertificates(certFile, "import an SSL certificate");
                if (certChains != null && !certChains.isEmpty()) {
                    // Only one entry is imported, whichever the collection's iterator yields
                    // first; any other entries in the file are ignored.
                    KeyEntry certificate = certChains.iterator().next();
                    try {
                        // The chain is checked first and then the private key against the leaf
                        // certificate at index 0; each failure shows its own message and returns,
                        // so the listener is called only when both pass.
                        if (!CertificateUtils.verifyChain(certificate.getCertificateChain())) {
                            CharlesContext.getInstance().error("Import Failed", "Invalid certificate chain, a certificate in the chain failed verification by the next certificate");
                            return;
                        }
                        if (!CertificateUtils.matchesCertificate(certificate.getCertificateChain()[0], (PrivateKey) certificate.getPrivateKey())) {
                            CharlesContext.getInstance().error("Import Failed", "Private key does not match public key from primary certificate");
                            return;
                        }
                        listener.certificateSelected(certificate);
                    } catch (GeneralSecurityException e) {
                        // Only a generic message is shown here; the exception's own detail is not
                        // passed on.
                        CharlesContext.getInstance().error("Unexpected error validating certificate");
                    }
                }
            } catch (PKCS12CertificateLoaderException e) {
                // Loader failures are shown with the loader's own message; other exception types
                // are not caught here.
                CharlesContext.getInstance().error("Certificate Loader", e.getMessage());
            }
        }
    }

    /**
     * The sub-dialog is shown without an Apply button. If showAndWait reports true while no
     * certificate text was parsed, getCertificate returns null and the listener receives null.
     */
    public static void importPemCertificate(JComponent parent, CertificateSelectedListener listener) {
        SettingsPanel panel = new ImportPemPanel();
        SettingsDialog dialog = SettingsDialog.SubSettingsDialog.create(parent, panel.getTitle(), panel);
        dialog.setShowApply(false);
        if (dialog.showAndWait()) {
            listener.certificateSelected(((ImportPemPanel) panel).getCertificate());
        }
    }

    /**
     * Callback that receives the KeyEntry produced by either import path.
     */
    @FunctionalInterface
    public interface CertificateSelectedListener {

        void certificateSelected(com.xk72.keystore.KeyEntry certificate);
    }

    /**
     * Rows are the store's server certificates, and the single visible column shows each
     * certificate subject's display name.
     */
    public static class CertificatesTableModel extends AbstractRowsTableModel<KeyEntry> {

        private final CertificateStore certStore;

        /**
         * On a read failure the error is reported and an empty list is returned, so the table
         * starts with no rows instead of failing to construct.
         */
        private static List<KeyEntry> loadCertificates(CertificateStore certStore) {
            try {
                return certStore.listServerCertificates();
            } catch (GeneralSecurityException | IOException e) {
                CharlesContext.getInstance().error(e);
            }

            return Collections.emptyList();
        }

        public CertificatesTableModel(CertificateStore certStore) {
            // Rows are loaded before certStore is assigned, which is why the loader is static and
            // takes the store as a parameter.
            super(loadCertificates(certStore));

            this.certStore = certStore;
        }

        /**
         * Replaces every row with a fresh read from the store; if that read fails, the table ends
         * up empty.
         */
        public void reload() {
            setRows(loadCertificates(certStore));
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            KeyEntry cert = rows.get(rowIndex);
            X509Certificate xCert = (X509Certificate) cert.getCertificate();
            switch (columnIndex) {
                case 0:
                    return CertificateUtils.getDisplayName(xCert.getSubjectX500Principal());
                // Column -1 is outside getColumnCount, which is 1; it returns the whole KeyEntry
                // so a caller can get the row object through getValueAt.
                case -1:
                    return cert;
            }

            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return String.class;
            }

            return null;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return "Certificate";
            }

            return null;
        }

        @Override
        public KeyEntry newRow() {
            return null;
        }

        /**
         * The store is updated first and the entry it returns is what goes into the table. A null
         * row, or a store failure, returns -1 and leaves the table unchanged.
         */
        @Override
        public int addRow(KeyEntry row) {
            if (row != null) {
                try {
                    return super.addRow(certStore.addServerCertificate(row));
                } catch (CertificateStoreException | IOException e) {
                    CharlesContext.getInstance().error(e);
                }
            }

            return -1;
        }

        @Override
        public void removeRow(int rowIndex) {
            try {
                // The store removal runs before the table removal, so if the store throws, the row
                // stays in the table.
                KeyEntry row = getRowAt(rowIndex);
                certStore.removeCertificate(row);
                super.removeRow(rowIndex);
            } catch (CertificateStoreException | IOException e) {
                CharlesContext.getInstance().error(e);
            }
        }
    }

    /**
     * Two PEM text areas, each followed by an error label, with document listeners attached to
     * each area. certificates and key hold the parsed result that getCertificate hands back after
     * the dialog closes.
     */
    public static class ImportPemPanel extends SettingsPanel {

        private final BetterTextArea privateKey = new BetterTextArea();
        private final JLabel keyError = new JLabel();
        private final BetterTextArea certChain = new BetterTextArea();
        private final JLabel certError = new JLabel();

        /**
         * The chain last passed to validateCertChain, null until then. It is stored even when
         * verification fails.
         */
        private Certificate[] certificates;
        /**
         * Set only when a parsed key matches the public key of certificates[0]. It is cleared at
         * the start of every check.
         */
        private Key key;

        public ImportPemPanel() {
            super("Certificate With Private Key");

            this.addTextArea(privateKey, "PEM Encoded Private Key");
            privateKey.getDocument().addDocumentListener(new PemPanelKeyListener(this));
            // With "hidemode 0", the label keeps its place in the layout even when hidden, so the
            // form does not shift.
            this.add(keyError, "hidemode 0");
            this.addTextArea(certChain, "PEM Encoded Certificates");
            certChain.getDocument().addDocumentListener(new CertificateChainDocumentListener(this));
            this.add(certError, "hidemode 0");
        }

        /**
         * Each area is editable, unwrapped and monospaced, and sits in a titled scroll box sized
         * 760 by 240 logical pixels that grows vertically.
         */
        private void addTextArea(BetterTextArea area, String title) {
            area.setEditable(true);
            area.setLineWrap(false);
            area.setFont(com.solsavo.gui.utils.FontUtils.getMonospacedFont("TextArea"));
            JPanel panel = new JPanel(new GridLayout(1, 1));
            panel.add(new JScrollPane(area));
            UIUtils.setGroupBoxTitle(panel, title);
            this.add(panel, "width 760lp, height 240lp, pushy, growy");
        }

        private void clearError(ErrorType type) {
            setError(type, "");
        }

        /**
         * An empty message clears the label. preSave treats any non-empty label text as a
         * validation failure, so these labels also hold the validation state.
         */
        private void setError(ErrorType type, String message) {
            switch (type) {
                case PRIVATE_KEY:
                    keyError.setText(message);
                    break;
                case CERT_CHAIN:
                    certError.setText(message);
            }
        }

        /**
         * Empty key text leaves key null with no error. Key text without a parsed chain is an
         * error, because the key algorithm is taken from the first certificate. For example, with
         * an RSA certificate the parser is given "RSA".
         */
        protected void checkPrivateKey() {
            key = null;
            setError(ErrorType.PRIVATE_KEY, "");
            String keyText = privateKey.getText();
            if (keyText != null && !keyText.isEmpty()) {
                if (certificates == null || certificates.length <= 0) {
                    setError(ErrorType.PRIVATE_KEY, "Cannot validate private key without certificate");
                } else {
                    // check the cert and the key
                    PublicKey pubKey = certificates[0].getPublicKey();
                    PrivateKey privateKey;

                    try {
                        privateKey = PemUtils.parsePrivateKey(keyText, pubKey.getAlgorithm());
                    } catch (Exception e) {
                        setError(ErrorType.PRIVATE_KEY, "Unable to parse private key");
                        return;
                    }

                    try {
                        this.key = null;
                        if (CertificateUtils.matchesPublicKey(pubKey, privateKey)) {
                            this.key = privateKey;
                        } else {
                            setError(ErrorType.PRIVATE_KEY, "Private key does not match public key from primary certificate");
                        }
                    } catch (Exception e) {
                        setError(ErrorType.PRIVATE_KEY, "Unexpected error validating private key");
                    }
                }
            }
        }

        /**
         * The chain is kept before it is verified, so a chain that fails verification is still
         * stored; only the error label marks it invalid, and preSave then refuses it. A null chain
         * clears both the error and the stored certificates.
         */
        void validateCertChain(Certificate[] certificates) {
            this.certificates = certificates;
            try {
                setError(ErrorType.CERT_CHAIN, "");
                if (certificates != null) {
                    if (!CertificateUtils.verifyChain(certificates)) {
                        setError(ErrorType.CERT_CHAIN, "Invalid certificate chain");
                    }
                }
            } catch (Exception e) {
                setError(ErrorType.CERT_CHAIN, "Unexpected error validating certificate chain");
            }
        }

        /**
         * The entry's first argument is null, followed by the leaf certificate, the key and the
         * full chain. The result is null unless both a chain and a matching key are present.
         */
        public KeyEntry getCertificate() {
            if (certificates != null && key != null) {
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
            if (certificates != null && key == null) {
                throw new SettingsException("You must supply a private key");
            }

            return true;
        }

        @Override
        public boolean save() {
            return true;
        }

        /**
         * Which field of the PEM import panel an error message belongs to.
         */
        enum ErrorType {
            PRIVATE_KEY,
            CERT_CHAIN
        }
    }
}
