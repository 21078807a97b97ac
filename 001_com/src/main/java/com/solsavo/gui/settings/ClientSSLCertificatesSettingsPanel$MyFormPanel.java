/*
 * Dialog form for editing one CertificateHolder: a host/port location editor, a label naming the
 * chosen certificate, and PEM and P12 import buttons. setValue loads the holder's certificate, key
 * entry and host into the fields. setActualCert swaps in a certificate built from a key entry.
 * preSave refuses to continue while no certificate is chosen. save writes host, certificate and
 * key entry back into the holder that setValue received, so setValue must run before save.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationsTableHelper$Mode;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.ssl.CertificateConfiguration;
import com.xk72.nflv.KeyEntry;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

import net.miginfocom.swing.MigLayout;

class ClientSSLCertificatesSettingsPanel$MyFormPanel extends AbstractSettingsFormPanel<CertificateHolder> {
    private final LocationEditorPanel source;
    private final JLabel certificateName;
    /**
     * Holder from the last setValue call; save changes this object in place rather than creating a
     * new one.
     */
    @Getter
    private CertificateHolder value;
    private CertificateConfiguration certificate;
    /**
     * Key entry that goes with the chosen certificate; it stays null for holders that never had
     * one.
     */
    private KeyEntry actualCert;

    ClientSSLCertificatesSettingsPanel$MyFormPanel(Component component) {
        super("Edit Client SSL Certificate", component);
        setHelp(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_HELP));

        source = new LocationEditorPanel(null, LocationsTableHelper$Mode.HOST_PORT);
        add(source.getPanel());

        final JPanel panel = new JPanel(new MigLayout("wrap,fill", "[fill,grow][][]"));
        certificateName = new JLabel();
        panel.add(certificateName);

        panel.add(new JButton(new ClientSSLCertificatesSettingsPanel$MyFormPanel$1(this, "Import PEM")), "wmin button");
        panel.add(new JButton(new ClientSSLCertificatesSettingsPanel$MyFormPanel$2(this, "Import P12")), "wmin button");
        add(panel);

        String s = BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_BLURB);
        // The explanatory text area is added only when the bundle string is neither null nor
        // empty.
        if (s != null && s.length() > 0) {
            add(FormUtils.createWideTextArea(s), "span,left,growx");
        }
    }

    /**
     * Updates certificate and label from a key entry. A non-null entry is turned into a new
     * CertificateConfiguration whose name is shown; null clears both fields and shows "No
     * Certificate".
     */
    final void setActualCert(KeyEntry actualCert) {
        this.actualCert = actualCert;

        if (actualCert != null) {
            certificate = new CertificateConfiguration(actualCert);
            certificateName.setText(certificate.getName());
        } else {
            certificate = null;
            certificateName.setText("No Certificate");
        }
    }

    @Override
    public void setValue(CertificateHolder holder) {
        value = holder;
        certificate = holder.getCertificate();
        actualCert = holder.getKeyEntry();
        source.setLocation(holder.getHost());

        // A holder without a certificate shows "No Certificate", the same text setActualCert uses
        // for null.
        certificateName.setText(holder.getCertificate() != null ? holder.getCertificate().getName() : "No Certificate");
    }

    @Override
    public boolean preSave() throws SettingsException {
        // Without this check, save would store a holder with a null certificate.
        if (certificate == null) {
            throw new SettingsException("No certificate selected");
        }
        return super.preSave();
    }

    @Override
    public boolean save() {
        value.setHost(source.getLocation());
        value.setCertificate(certificate);
        value.setKeyEntry(actualCert);
        return true;
    }
}
