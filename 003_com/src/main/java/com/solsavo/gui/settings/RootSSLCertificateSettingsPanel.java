/*
 * Settings panel for choosing a custom root SSL certificate in place of the automatically
 * generated one. The import actions and the remove button change only the panel's pending
 * rootCertificate through setRootCertificate, which also updates the label and the remove button.
 * Nothing in the configuration or in storage changes until save compares the pending value with
 * the one held in the proxy configuration. When they differ, save deletes the old certificate's
 * stored file and store entry before recording the new value.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class RootSSLCertificateSettingsPanel extends SettingsPanel {
    private final JLabel certificateName;
    private final JButton removeButton;
    /**
     * Pending selection; null means the generated root certificate is used.
     */
    private CertificateConfiguration rootCertificate;

    RootSSLCertificateSettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_NAME));
        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_HELP));
        // The store is fetched once and given to both import actions, so imports use the store
        // obtained at construction time.
        CertificateStore store = ctx.getSslManager().getCertificateStore();

        JPanel panel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
        panel.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_BLURB)));
        // With hidemode 2, the hidden remove button takes up no room in the row.
        JPanel certificatePanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0,hidemode 2", "[fill,grow][][][]"));
        panel.add(certificatePanel);
        this.certificateName = new JLabel();
        // wmin 10 sets a 10 pixel minimum width for the name label, which fills the growing first
        // column.
        certificatePanel.add(this.certificateName, "wmin 10");
        certificatePanel.add(new JButton(new ImportPemAction(this, "Import PEM", store)));
        certificatePanel.add(new JButton(new ImportP12Action(this, "Import P12", store)));
        this.removeButton = new JButton(new RemoveAction(this, "Remove"));
        certificatePanel.add(this.removeButton);
        this.add(ImportCertificateHelper.createSecureStorePanel(store, panel), "grow,push");
        ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();
        // The panel starts from the saved root certificate, so save sees no change until the user
        // imports or removes one.
        this.setRootCertificate(proxyConfiguration.getSslRootCertificate());
        panel.addComponentListener(new RootCertificateShownListener(this, proxyConfiguration));
    }

    final void setRootCertificate(CertificateConfiguration rootCertificate) {
        this.rootCertificate = rootCertificate;
        if (this.rootCertificate != null) {
            this.certificateName.setText(this.rootCertificate.getName());
            this.removeButton.setVisible(true);
        } else {
            this.certificateName.setText("Using automatically generated root certificate");
            // There is nothing to remove while the generated certificate is in use.
            this.removeButton.setVisible(false);
        }
    }

    @Override
    public boolean save() {
        ProxyConfiguration proxyConfiguration;
        CertificateConfiguration certificate = (proxyConfiguration = ctx.getConfiguration().getProxyConfiguration()).getSslRootCertificate();
        // Certificates are compared by reference, so any different object counts as a change, even
        // one with the same content. For example, pressing Remove while saved certificate A is set
        // makes rootCertificate null, so A's file and store entry are removed and the
        // configuration is set to null.
        if (this.rootCertificate != certificate) {
            // The old certificate is released: its stored file and its certificate store entry are
            // removed. Store errors here do not stop the save, which always returns true.
            if (certificate != null) {
                if (certificate.getFileAlias() != null) {
                    ctx.getFileStore().deleteFile(certificate.getFileAlias());
                }
                if (certificate.getStoreAlias() != null) {
                    try {
                        ctx.getSslManager().getCertificateStore().removeCertificateByAlias(certificate.getStoreAlias());
                    } catch (CertificateStoreException | IOException cs) {
                    }
                }
            }
            // This is also reached when no certificate was saved before, in which case it simply
            // records the newly imported one.
            proxyConfiguration.setSslRootCertificate(this.rootCertificate);
        }
        return true;
    }

    static class ImportPemAction extends AbstractAction {
        final CertificateStore certStore;
        final RootSSLCertificateSettingsPanel outer;

        ImportPemAction(RootSSLCertificateSettingsPanel outer, String name, CertificateStore store) {
            super(name);
            this.certStore = store;
            this.outer = outer;
        }

        @Override
        public void actionPerformed(ActionEvent ev) {
            // PEM import; PemCertificateImportListener handles the result using the store this panel was
            // built with.
            ImportCertificateHelper.importPemCertificate(this.outer, new PemCertificateImportListener(this, this.certStore));
        }
    }

    static class ImportP12Action extends AbstractAction {
        final CertificateStore certStore;
        final RootSSLCertificateSettingsPanel outer;

        ImportP12Action(RootSSLCertificateSettingsPanel outer, String name, CertificateStore store) {
            super(name);
            this.certStore = store;
            this.outer = outer;
        }

        @Override
        public void actionPerformed(ActionEvent ev) {
            // P12 counterpart of the PEM action, with CertificateImportListener handling the
            // result.
            ImportCertificateHelper.importPkcs12Certificate(this.outer, new CertificateImportListener(this, this.certStore));
        }
    }

    static class RemoveAction extends AbstractAction {
        final RootSSLCertificateSettingsPanel outer;

        RemoveAction(RootSSLCertificateSettingsPanel outer, String name) {
            super(name);
            this.outer = outer;
        }

        @Override
        public void actionPerformed(ActionEvent ev) {
            // This only clears the pending choice; deleting the saved certificate's file and store
            // entry waits for save.
            this.outer.setRootCertificate(null);
        }
    }
}
