/*
 * Edits the list of client SSL certificates, each tied to a host location, in a settings panel.
 * The table model holds editable rows built from the configured certificates. Each row is edited
 * in a form panel that keeps its changes pending until saved. On save, certificates newly imported
 * as key entries are added to the certificate store. The configuration is replaced with the
 * current rows, and stored files and store aliases that no row still uses are deleted. Rows are
 * loaded once in the constructor; refreshing on display is left to a component listener.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;
import com.xk72.keystore.KeyEntry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import lombok.Getter;

import net.miginfocom.swing.MigLayout;

public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
    /**
     * Row model behind the table; save reads its rows as the authoritative list of certificates.
     */
    final MyTableModel tableModel;

    public ClientSSLCertificatesSettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_NAME));
        setHelp(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_HELP));
        ClientSSLCertificatesConfiguration certificatesConfig = ctx.getConfiguration().getClientSSLCertificatesConfiguration();
        CertificateStore store = ctx.getSslManager().getCertificateStore();

        JPanel tablePanelRoot = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
        tablePanelRoot.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_BLURB)));

        // The model is wrapped in a checkable model before the helper sees it, and row edits open
        // a fresh form panel each time.
        tableModel = new MyTableModel();
        BaseTableHelper<SelectedCertificateHolder> helper = new BaseTableHelper<>(new CheckableTableModel<>(tableModel));
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new MyFormPanel(this)));
        helper.setListHeight(100);
        JTable table = helper.getTable();
        // Captures the table's existing String renderer so the certificate renderer can delegate
        // to it rather than replace it outright.
        TableCellRenderer cellRenderer = table.getDefaultRenderer(String.class);
        table.setDefaultRenderer(String.class, new CertificateCellRenderer(this, cellRenderer));
        helper.attachTo(tablePanelRoot);
        add(ImportCertificateHelper.createSecureStorePanel(store, tablePanelRoot), "grow,push");

        // Rows are filled only after the table and helper exist, so the table shows the configured
        // certificates straight away.
        tableModel.setCertificates(certificatesConfig.getCertificates());
        tablePanelRoot.addComponentListener(new ClientCertificatesShownListener(this, certificatesConfig));
    }

    @Override
    public boolean save() {
        try {
            ClientSSLCertificatesConfiguration certificatesConfig = ctx.getConfiguration().getClientSSLCertificatesConfiguration();
            // these are the files and aliases currently configured, which we will remove unless they've been reselected
            Set<String> certificateHosts = new HashSet<>();
            Set<String> certificateAliases = new HashSet<>();
            for (ClientSslCertificate cert : certificatesConfig.getCertificates()) {
                if (cert.getCertificate() != null) {
                    if (cert.getCertificate().getFileAlias() != null) {
                        certificateHosts.add(cert.getCertificate().getFileAlias());
                    }
                    if (cert.getCertificate().getStoreAlias() != null) {
                        certificateAliases.add(cert.getCertificate().getStoreAlias());
                    }
                }
            }
            CertificateStore store = ctx.getSslManager().getCertificateStore();
            List<ClientSslCertificate> certificates = new ArrayList<>();
            for (SelectedCertificateHolder holder : tableModel.getRows()) {
                ClientSslCertificate cert = new ClientSslCertificate();
                cert.setEnabled(holder.isEnabled());
                cert.setLocation(holder.getLocation());
                cert.setCertificate(holder.getCertificate());
                if (holder.getCertificate() != null) {
                    // A row with a pending key entry gets that entry added to the store, and the
                    // alias the store returns becomes the certificate's store alias. Because this
                    // happens before the removal checks below, a just-added alias is never
                    // scheduled for deletion.
                    if (holder.getKeyEntry() != null) {
                        holder.getCertificate().setStoreAlias(store.addClientCertificate(holder.getKeyEntry()).getAlias());
                    }
                    if (holder.getCertificate().getFileAlias() != null) {
                        certificateHosts.remove(holder.getCertificate().getFileAlias());
                    }
                    if (holder.getCertificate().getStoreAlias() != null) {
                        certificateAliases.remove(holder.getCertificate().getStoreAlias());
                    }
                }

                certificates.add(cert);
            }

            certificatesConfig.setCertificates(certificates);

            for (String file : certificateHosts) {
                ctx.getFileStore().deleteFile(file);
            }

            for (String alias : certificateAliases) {
                // A failure for one alias is swallowed so that the remaining aliases are still
                // attempted and save can still succeed.
                try {
                    ctx.getSslManager().getCertificateStore().removeCertificateByAlias(alias);
                } catch (CertificateStoreException | IOException e) {
                    // ignore
                }
            }
            return true;
        } catch (CertificateStoreException | IOException e) {
            CharlesContext.getInstance().error("Failed to save certificates", e);
            return false;
        }
    }

    public void updateForm() {
        // we use a listener instead
    }

    /**
     * Two-column model: the host location and the certificate's display name. A row without a
     * certificate shows null in the second column.
     */
    static class MyTableModel extends AbstractRowsTableModel<SelectedCertificateHolder> {

        public void setCertificates(List<ClientSslCertificate> certificates) {
            List<SelectedCertificateHolder> holders = new ArrayList<>(certificates.size());
            for (ClientSslCertificate cert : certificates) {
                SelectedCertificateHolder holder = new SelectedCertificateHolder();
                holder.setCertificate(cert.getCertificate());
                holder.setLocation(cert.getLocation());
                holder.setEnabled(cert.isEnabled());
                holders.add(holder);
            }
            setRows(holders);
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            SelectedCertificateHolder holder = rows.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return holder.getLocation();
                case 1:
                    if (holder.getCertificate() != null) {
                        return holder.getCertificate().getName();
                    }
                    return null;
                default:
                    return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Host";
                case 1:
                    return "Certificate";
                default:
                    return null;
            }
        }

        @Override
        public SelectedCertificateHolder newRow() {
            return new SelectedCertificateHolder();
        }
    }

    /**
     * Form for one row. The chosen certificate and key entry are held in fields and written back
     * to the row only by save, so cancelling leaves the row untouched. Save is refused by preSave
     * while no certificate is chosen.
     */
    static class MyFormPanel extends AbstractSettingsFormPanel<SelectedCertificateHolder> {
        private final LocationEditorPanel source;
        private final JLabel certificateName;
        @Getter
        private SelectedCertificateHolder value;
        private CertificateConfiguration certificate;
        private KeyEntry actualCert;

        MyFormPanel(Component relativeTo) {
            super("Edit Client SSL Certificate", relativeTo);
            setHelp(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_HELP));
            source = new LocationEditorPanel(null, LocationsTableHelper.Mode.HOST_PORT);
            add(source.getPanel());

            certificateName = new JLabel();

            JPanel certificatePanel = new JPanel(new MigLayout("wrap,fill", "[fill,grow][][]"));
            certificatePanel.add(certificateName);
            certificatePanel.add(new JButton(new ImportPemAction(this, "Import PEM")), "wmin button");
            certificatePanel.add(new JButton(new ImportP12Action(this, "Import P12")), "wmin button");
            add(certificatePanel);

            String blurb = BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_EDITOR_BLURB);
            if (blurb != null && blurb.length() > 0) {
                add(FormUtils.createWideTextArea(blurb), "span,left,growx");
            }
        }

        /**
         * Replaces the pending certificate with a configuration built from the given key entry and
         * shows its name; passing null clears the pending certificate and shows "No Certificate".
         */
        final void showCertificate(KeyEntry cert) {
            actualCert = cert;
            if (actualCert != null) {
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
            certificate = value.getCertificate();
            actualCert = value.getKeyEntry();
            source.setLocation(value.getLocation());
            certificateName.setText(value.getCertificate() != null ? value.getCertificate().getName() : "No Certificate");
        }

        @Override
        public boolean preSave() throws SettingsException {
            if (certificate == null) {
                throw new SettingsException("No certificate selected");
            }
            return super.preSave();
        }

        @Override
        public boolean save() {
            value.setLocation(source.getLocation());
            value.setCertificate(certificate);
            value.setActualCertificate(actualCert);
            return true;
        }

        static class ImportPemAction extends AbstractAction {
            final MyFormPanel formPanel;

            ImportPemAction(MyFormPanel panel, String s) {
                super(s);
                this.formPanel = panel;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The forwarder wraps this action, so the imported result can reach the owning
                // form panel.
                ImportCertificateHelper.importPemCertificate(this.formPanel, new CertificateSelectionForwarder(this));
            }
        }

        static class ImportP12Action extends AbstractAction {
            final MyFormPanel formPanel;

            ImportP12Action(MyFormPanel panel, String s) {
                super(s);
                this.formPanel = panel;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // PKCS#12 import is handed a different forwarder from the PEM path.
                ImportCertificateHelper.importPkcs12Certificate(this.formPanel, new ClientCertificateSelectionForwarder(this));
            }
        }
    }
}
