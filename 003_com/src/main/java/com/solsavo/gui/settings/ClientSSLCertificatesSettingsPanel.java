package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Settings page that pairs hosts with client certificates. Save rebuilds the configured list from
 * the table rows, then deletes any stored file and any store entry that no remaining row refers
 * to.
 */
public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
    final ClientSSLCertificatesSettingsPanel$MyTableModel tableModel;

    public ClientSSLCertificatesSettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_NAME));
        setHelp(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_HELP));
        ClientSSLCertificatesConfiguration certificatesConfig = ctx.getConfiguration().getClientSSLCertificatesConfiguration();
        CertificateStore store = ctx.getSslManager().getCertificateStore();

        JPanel tablePanelRoot = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
        tablePanelRoot.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_BLURB)));

        tableModel = new ClientSSLCertificatesSettingsPanel$MyTableModel();
        BaseTableHelper<SelectedCertificateHolder> helper = new BaseTableHelper<>(new CheckableTableModel<>(tableModel));
        // New and edited rows go through MyFormPanel, whose preSave rejects a row that has no
        // certificate.
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new ClientSSLCertificatesSettingsPanel$MyFormPanel(this)));
        helper.setListHeight(100);
        JTable table = helper.getTable();
        TableCellRenderer cellRenderer = table.getDefaultRenderer(String.class);
        // Both columns report String.class, so this one renderer draws both. It is given the
        // renderer it replaces.
        table.setDefaultRenderer(String.class, new CertificateCellRenderer(this, cellRenderer));
        helper.attachTo(tablePanelRoot);
        add(ImportCertificateHelper.createSecureStorePanel(store, tablePanelRoot), "grow,push");

        // Rows are loaded only here, because updateForm is empty; any later reload is left to the
        // listener added next.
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
            // Each row becomes a new ClientSslCertificate. Any file alias or store alias a row
            // still uses is taken out of the delete sets above.
            for (SelectedCertificateHolder holder : tableModel.getRows()) {
                ClientSslCertificate cert = new ClientSslCertificate();
                cert.setEnabled(holder.isEnabled());
                cert.setLocation(holder.getLocation());
                cert.setCertificate(holder.getCertificate());
                if (holder.getCertificate() != null) {
                    if (holder.getKeyEntry() != null) {
                        // The store alias is filled in from the key entry before the alias check
                        // below, so an entry imported in this session is kept. If this throws,
                        // save ends before the configuration is replaced and nothing is deleted.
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

            // The new list is stored before any deletion. If a file deletion throws one of the
            // caught exceptions, the list stays replaced but save returns false.
            certificatesConfig.setCertificates(certificates);

            for (String file : certificateHosts) {
                ctx.getFileStore().deleteFile(file);
            }

            for (String alias : certificateAliases) {
                try {
                    // A failure to remove one alias is ignored, so the remaining aliases are still
                    // removed and save still succeeds.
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

}
