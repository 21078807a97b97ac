/*
 * Settings panel for choosing a custom root SSL certificate, imported as PEM or PKCS#12, or
 * removing it to fall back to the automatically generated one. The choice is only held in the
 * rootCertificate field until save() runs. save() compares it with the configured root certificate
 * and, on a change, deletes the old certificate's stored file and hands the old server certificate
 * to the certificate store before writing the new choice into the SSL configuration.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.SslConfiguration;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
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

@SuppressWarnings({"serial"})
class RootSSLCertificateSettingsPanel extends SettingsPanel {

    private final JLabel certificateName;
    private final JButton removeButton;
    // Pending choice. Null means the generated root certificate; it is only written to the
    // configuration by save().
    private CertificateConfiguration rootCertificate;

    RootSSLCertificateSettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_NAME));

        setHelp(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_HELP));

        final CertificateStore certificateStore = ctx.getSslManager().getCertificateStore();

        // Outer column that holds the blurb text and the certificate row; it is wrapped into the
        // secure store panel further down.
        final JPanel panel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
        panel.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_BLURB)));

        // With hidemode 2 the hidden Remove button takes no space and no gaps. The first column
        // grows for the name and the three remaining columns hold the buttons.
        final JPanel certificatePanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0,hidemode 2", "[fill,grow][][][]"));
        panel.add(certificatePanel);
        certificateName = new JLabel();
        // The 10 px minimum width lets a long certificate name shrink instead of widening the
        // whole panel.
        certificatePanel.add(certificateName, "wmin 10");
        certificatePanel.add(new JButton(new AbstractAction("Import PEM") {
            public void actionPerformed(ActionEvent e) {
                // The listener is given the anonymous action itself, not the panel; the panel is
                // passed separately as the parent.
                ImportCertificateHelper.importPemCertificate(RootSSLCertificateSettingsPanel.this, new RootCertificateImportListener(this));
            }
        }));
        certificatePanel.add(new JButton(new AbstractAction("Import P12") {
            public void actionPerformed(ActionEvent e) {
                ImportCertificateHelper.importPkcs12Certificate(RootSSLCertificateSettingsPanel.this, new RootCertificateImportListener2(this));
            }
        }));
        removeButton = new JButton(new AbstractAction("Remove") {
            public void actionPerformed(ActionEvent e) {
                // Only clears the pending choice; the configuration keeps the old certificate
                // until save().
                setRootCertificate(null);
            }
        });
        certificatePanel.add(removeButton);

        add(ImportCertificateHelper.createSecureStorePanel(certificateStore, panel), "grow,push");
        final SslConfiguration sslConfig = ctx.getConfiguration().getSslConfig();
        // Starts from the saved configuration, so an unsaved import or removal is lost when the
        // panel is rebuilt.
        setRootCertificate(sslConfig.getRootCertificate());

        panel.addComponentListener(new RootCertificateShownListener(this, sslConfig));
    }

    // Declared final, so the call from the constructor cannot run a subclass override. The Remove
    // button is visible only while a custom certificate is chosen.
    final void setRootCertificate(CertificateConfiguration rc) {
        rootCertificate = rc;
        if (rootCertificate != null) {
            certificateName.setText(rootCertificate.getName());
            removeButton.setVisible(true);
        } else {
            certificateName.setText("Using automatically generated root certificate");
            removeButton.setVisible(false);
        }
    }

    @Override
    public boolean save() {
        final SslConfiguration sslConfig = ctx.getConfiguration().getSslConfig();
        final CertificateConfiguration oldRootCertificate = sslConfig.getRootCertificate();
        // This is an identity comparison. Importing and then removing gives null against a
        // non-null old value, which counts as a change; an equal but distinct object also counts
        // as a change.
        if (rootCertificate != oldRootCertificate) {
            if (oldRootCertificate != null) {

                // Only a certificate that was stored under a file alias has a file to delete.
                if (oldRootCertificate.getFileAlias() != null) {
                    ctx.getFileStore().deleteFile(oldRootCertificate.getFileAlias());
                }

                if (oldRootCertificate.getServerCertificate() != null) {
                    // Store failures are ignored, so the new root certificate is still written
                    // below.
                    try {
                        ctx.getSslManager().getCertificateStore().addServerCertificate(oldRootCertificate.getServerCertificate());
                    } catch (CertificateStoreException e) {
                        // ignore
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            // May write null, which switches the configuration back to the generated certificate.
            sslConfig.setRootCertificate(rootCertificate);
        }

        return true;
    }
}
