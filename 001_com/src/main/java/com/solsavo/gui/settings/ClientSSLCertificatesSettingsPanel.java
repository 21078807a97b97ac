/*
 * Settings page that lists client SSL certificates per host and saves the list back into the
 * configuration. The constructor wraps the row model in a CheckableTableModel and a
 * BaseTableHelper, opens a fresh MyFormPanel for each row edit, and loads the current entries.
 * save rebuilds the configuration list from the table rows. Any file or key alias that was stored
 * before and is no longer used by a row is then deleted from the file store or the certificate
 * store.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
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

public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
	final ClientSSLCertificatesSettingsPanel$MyTableModel tableModel;

	public ClientSSLCertificatesSettingsPanel() {
		super(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_NAME));
		setHelp(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_HELP));

		ClientSSLCertificatesConfiguration configuration = ctx.getConfiguration().getClientSSLCertificatesConfiguration();
		CertificateStore store = ctx.getSslManager().getCertificateStore();

		final JPanel panel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
		panel.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_CLIENTSSLCERTIFICATES_BLURB)));

		tableModel = new ClientSSLCertificatesSettingsPanel$MyTableModel();
		CheckableTableModel<CertificateHolder> model = new CheckableTableModel<CertificateHolder>(tableModel);

		BaseTableHelper<CertificateHolder> tableHelper = new BaseTableHelper<CertificateHolder>(model);
		// The supplier creates a new form panel for each edit, so no state carries over from one
		// row to the next.
		tableHelper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new ClientSSLCertificatesSettingsPanel$MyFormPanel(this)));
		tableHelper.setListHeight(100);

		final JTable table = tableHelper.getTable();
		TableCellRenderer parentRenderer = table.getDefaultRenderer(String.class);
		// Keeps the table's previous String renderer and passes it to CertificateCellRenderer
		// together with this panel.
		table.setDefaultRenderer(String.class, new CertificateCellRenderer(this, parentRenderer));

		tableHelper.attachTo(panel);

		add(ImportCertificateHelper.createSecureStorePanel(store, panel), "grow,push");

		// load data after the components are added to the container
		tableModel.setCertificates(configuration.getCertificates());
		// The listener gets the configuration so it can react when the table panel is shown.
		panel.addComponentListener(new CertificateShownAdapter(this, configuration));
	}

	/**
	 * There is nothing to refresh here, because the table is filled once in the constructor.
	 */
	public void updateForm() {}

	@Override
	public boolean save() {
		try {
			ClientSSLCertificatesConfiguration configuration = ctx.getConfiguration().getClientSSLCertificatesConfiguration();

			// Aliases come from the configuration before it is replaced, so this collection must
			// run before setCertificates.
			final Set<String> certs = new HashSet<>();
			final Set<String> keys = new HashSet<>();
			for (ClientSslCertificate entry : configuration.getCertificates()) {
				if (entry.getCertificate() == null) continue;
				if (entry.getCertificate().getFileAlias() != null) certs.add(entry.getCertificate().getFileAlias());
				if (entry.getCertificate().getKeyAlias() != null) keys.add(entry.getCertificate().getKeyAlias());
			}

			CertificateStore store = ctx.getSslManager().getCertificateStore();

			List<ClientSslCertificate> certificates = new ArrayList<>();
			for (CertificateHolder row : tableModel.getRows()) {
				ClientSslCertificate entry = new ClientSslCertificate();
				entry.setLocation(row.getLocation());
				entry.setHost(row.getHost());
				entry.setCertificate(row.getCertificate());

				if (row.getCertificate() != null) {
					if (row.getKeyEntry() != null) {
						// A row that has a key entry takes the name of the store certificate for
						// that key as its file alias.
						row.getCertificate().setFileAlias(store.getCertificate(row.getKeyEntry()).getName());
					}
					if (row.getCertificate().getFileAlias() != null) {
						// Aliases still used by a row are taken out of the sets. For example,
						// stored aliases {a, b} and one remaining row using a leave b to be
						// deleted.
						certs.remove(row.getCertificate().getFileAlias());
					}
					if (row.getCertificate().getKeyAlias() != null) {
						keys.remove(row.getCertificate().getKeyAlias());
					}
				}
				certificates.add(entry);
			}

			// Save
			configuration.setCertificates(certificates);

			// Delete certs
			for (String s : certs) {
				// A failure here ends save through the outer catch, which reports an error and
				// returns false.
				ctx.getFileStore().deleteFile(s);
			}

			// Delete any dead keys
			for (String k : keys) {
				try {
					// Failures on single keys are ignored, so the remaining dead keys are still
					// removed.
					ctx.getSslManager().getCertificateStore().removeCertificateByAlias(k);
				} catch (CertificateStoreException | IOException ioex) {
					// ignore
				}
			}

			return true;
		} catch (CertificateStoreException | IOException ex) {
			CharlesContext.getInstance().error("Failed to save certificates", ex);
			return false;
		}
	}
}
