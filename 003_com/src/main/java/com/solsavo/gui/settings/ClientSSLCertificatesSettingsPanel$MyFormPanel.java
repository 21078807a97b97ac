package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.ssl.CertificateConfiguration;
import com.xk72.keystore.KeyEntry;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

import net.miginfocom.swing.MigLayout;

/**
 * Edits one row: a host/port location and a certificate. Edits are held in fields until save
 * copies them into the holder, so the row is not changed before save.
 */
class ClientSSLCertificatesSettingsPanel$MyFormPanel extends AbstractSettingsFormPanel<SelectedCertificateHolder> {
        private final LocationEditorPanel source;
        private final JLabel certificateName;
        @Getter
        private SelectedCertificateHolder value;
        private CertificateConfiguration certificate;
        private KeyEntry actualCert;

        ClientSSLCertificatesSettingsPanel$MyFormPanel(Component relativeTo) {
            super("Edit Client SSL Certificate", relativeTo);
            setHelp(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_HELP));
            source = new LocationEditorPanel(null, LocationsTableHelper.Mode.HOST_PORT);
            add(source.getPanel());

            certificateName = new JLabel();

            JPanel certificatePanel = new JPanel(new MigLayout("wrap,fill", "[fill,grow][][]"));
            certificatePanel.add(certificateName);
            certificatePanel.add(new JButton(new ClientSSLCertificatesSettingsPanel$MyFormPanel$1(this, "Import PEM")), "wmin button");
            certificatePanel.add(new JButton(new ClientSSLCertificatesSettingsPanel$MyFormPanel$2(this, "Import P12")), "wmin button");
            add(certificatePanel);

            String blurb = BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_BLURB);
            if (blurb != null && blurb.length() > 0) {
                add(FormUtils.createWideTextArea(blurb), "span,left,growx");
            }
        }

        /**
         * Receives an import result. Null clears the selection, and preSave then refuses to save.
         */
        final void showCertificate(KeyEntry cert) {
            actualCert = cert;
            if (actualCert != null) {
                // The shown name comes from a new CertificateConfiguration built around the key
                // entry.
                certificate = new CertificateConfiguration(actualCert);
                certificateName.setText(certificate.getName());
            } else {
                certificate = null;
                certificateName.setText("No Certificate");
            }
        }

        @Override
        public void setValue(SelectedCertificateHolder value) {
            this.value = value;
            // value must not be null. A new row has no certificate and shows "No Certificate".
            certificate = value.getCertificate();
            actualCert = value.getKeyEntry();
            source.setLocation(value.getLocation());
            certificateName.setText(value.getCertificate() != null ? value.getCertificate().getName() : "No Certificate");
        }

        @Override
        public boolean preSave() throws SettingsException {
            // Checked before the superclass checks, so a row without a certificate is never
            // written.
            if (certificate == null) {
                throw new SettingsException("No certificate selected");
            }
            return super.preSave();
        }

        @Override
        public boolean save() {
            // Depends on setValue having been called first; otherwise value is null.
            value.setLocation(source.getLocation());
            value.setCertificate(certificate);
            value.setActualCertificate(actualCert);
            return true;
        }
    }
