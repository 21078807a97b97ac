package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateUtils;
import com.solsavo.ssl.CertificateFileLoader;
import com.solsavo.ssl.PKCS12CertificateLoaderException;
import com.solsavo.ssl.SslManager;
import com.xk72.keystore.KeyEntry;

import java.awt.Dialog;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public final class ImportCertificateHelper {

    /**
     * Puts a status message and the Create, Unlock and Reset buttons above the given panel. The
     * listener updates those controls from the store's state.
     */
    public static JPanel createSecureStorePanel(final CertificateStore store, JComponent panel) {
        var topPanel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill, grow]"));

        var unlockAction = new UnlockStoreAction("Unlock Secure Store", store);
        var unlockButton = new JButton(unlockAction);
        var resetAction = new ResetStoreAction("Reset Secure Store", store);
        var resetButton = new JButton(resetAction);
        var createAction = new CreateStoreAction("Create Secure Store", store);
        var createButton = new JButton(createAction);

        var statusLabel = FormUtils.createWideTextArea("");

        topPanel.add(statusLabel);
        topPanel.add(createButton, "split");
        topPanel.add(unlockButton);
        topPanel.add(resetButton);

        var listener = new SecureStoreStateHandler(statusLabel, topPanel, panel, unlockButton, resetButton, createButton);

        // "hidemode 3" makes hidden components take no space, so hidden buttons or content leave
        // no gap.
        JPanel mainPanel = new JPanel(new MigLayout("hidemode 3, wrap, fillx, ins 0", "[fill]")) {
            @Override
            public void addNotify() {
                super.addNotify();

                // The state returned by addListener is applied at once, so the controls are
                // correct as soon as the panel is shown. Paired with removeNotify, the listener is
                // registered only while the panel is displayed.
                var initialState = store.addStateListener(listener);
                listener.onStateChanged(initialState);
            }

            @Override
            public void removeNotify() {
                store.removeStateListener(listener);

                super.removeNotify();
            }
        };

        mainPanel.add(topPanel, "pushx");
        mainPanel.add(panel, "grow, push");

        return mainPanel;
    }

    /**
     * Calls the listener only when a file was chosen, held at least one entry, its chain verifies
     * and its key matches. Cancelling or any failure shows an error or does nothing.
     */
    public static void importPkcs12Certificate(JComponent parent, ImportCertificateHelper$CertificateSelectedListener listener) {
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
                    // Only the first entry in the file is used; any others are ignored.
                    KeyEntry certificate = certChains.iterator().next();
                    try {
                        // The chain is checked before the key, so a broken chain is reported even
                        // when the key would match.
                        if (!CertificateUtils.verifyChain(certificate.getCertificateChain())) {
                            CharlesContext.getInstance().error("Import Failed", "Invalid certificate chain, a certificate in the chain failed verification by the next certificate");
                            return;
                        }
                        // The key must belong to the leaf certificate, which is element 0 of the
                        // chain.
                        if (!CertificateUtils.matchesCertificate(certificate.getCertificateChain()[0], (PrivateKey) certificate.getPrivateKey())) {
                            CharlesContext.getInstance().error("Import Failed", "Private key does not match public key from primary certificate");
                            return;
                        }
                        listener.certificateSelected(certificate);
                    } catch (GeneralSecurityException e) {
                        CharlesContext.getInstance().error("Unexpected error validating certificate");
                    }
                }
            } catch (PKCS12CertificateLoaderException e) {
                CharlesContext.getInstance().error("Certificate Loader", e.getMessage());
            }
        }
    }

    /**
     * The listener runs only when the dialog is confirmed. It may receive null if no certificates
     * were entered, because preSave accepts that case.
     */
    public static void importPemCertificate(JComponent parent, ImportCertificateHelper$CertificateSelectedListener listener) {
        SettingsPanel panel = new ImportCertificateHelper$ImportPemPanel();
        SettingsDialog dialog = SettingsDialog.SubSettingsDialog.create(parent, panel.getTitle(), panel);
        // The Apply button is hidden, so the result is delivered only once, when the dialog is
        // confirmed.
        dialog.setShowApply(false);
        if (dialog.showAndWait()) {
            listener.certificateSelected(((ImportCertificateHelper$ImportPemPanel) panel).getCertificate());
        }
    }
}
