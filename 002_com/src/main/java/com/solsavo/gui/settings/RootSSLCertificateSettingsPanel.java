/*
 * Lets the user choose the root certificate used for SSL proxying by importing a PEM or PKCS#12
 * file, or remove it to fall back to a generated one. The choice is held in the rootCertificate
 * field while the panel is open and is written to the proxy configuration only when save runs. On
 * save, a changed choice first deletes the previous certificate's stored file and its certificate
 * store entry.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.ImportedCertificate;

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
	 * Pending selection, where null means the generated root is used; save compares it by
	 * reference with the configured value.
	 */
	private ImportedCertificate rootCertificate;

	RootSSLCertificateSettingsPanel() {
		super(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_NAME));
		setHelp(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_HELP));

		final CertificateStore store = ctx.getSslManager().getCertificateStore();

		final JPanel mainPanel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
		mainPanel.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_SERVERSSLCERTIFICATES_BLURB)));

		// MigLayout hidemode 2 gives an invisible component zero size, so hiding the Remove button
		// collapses its cell.
		JPanel currentCertPanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0,hidemode 2", "[fill,grow][][][]"));
		mainPanel.add(currentCertPanel);

		certificateName = new JLabel();
		// A minimum width of 10 lets a long certificate name shrink rather than force the row
		// wider.
		currentCertPanel.add(certificateName, "wmin 10");

		currentCertPanel.add(new JButton(new AbstractAction("Import PEM") {

			@Override
			public void actionPerformed(ActionEvent e) {
				ImportCertificateHelper.importPemCertificate(RootSSLCertificateSettingsPanel.this, new RootCertificateFileImportListener(this, store));
			}
		}));

		currentCertPanel.add(new JButton(new AbstractAction("Import P12") {

			@Override
			public void actionPerformed(ActionEvent e) {
				ImportCertificateHelper.importPkcs12Certificate(RootSSLCertificateSettingsPanel.this, new RootCertificateImportListener(this, store));
			}
		}));

		removeButton = new JButton(new AbstractAction("Remove") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Only clears the pending choice; the stored file and store entry of the
				// configured certificate are deleted later by save.
				setRootCertificate(null);
			}
		});
		currentCertPanel.add(removeButton);

		add(ImportCertificateHelper.createCertificateStorePanel(store, mainPanel), "grow,push");

		final ProxyConfiguration lf = ctx.getConfiguration().getProxyConfiguration();
		// Starts from the configured object itself, so save finds no change when the user touches
		// nothing.
		setRootCertificate(lf.getRootCertificate());

		mainPanel.addComponentListener(new RootCertificateShownListener(this, lf));
	}

	/**
	 * Being final, the call made from the constructor cannot dispatch to a subclass override. A
	 * null certificate shows the fallback text and hides Remove, since there is nothing to remove.
	 */
	final void setRootCertificate(ImportedCertificate newCertificate) {
		rootCertificate = newCertificate;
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
		final ProxyConfiguration lf = ctx.getConfiguration().getProxyConfiguration();

		final ImportedCertificate curCert = lf.getRootCertificate();
		// Reference comparison, so only a different object or a null/non-null switch counts as a
		// change; for example, after Remove the field is null while the configuration still holds
		// a certificate.
		if (rootCertificate != curCert) {

			// Either the stored file or the alias may be null, and each is cleaned up only when
			// present.
			if (curCert != null) {
				if (curCert.getStoredFile() != null) {
					ctx.getFileStore().deleteFile(curCert.getStoredFile());
				}

				if (curCert.getAlias() != null) {
					// A failure to remove the store entry is ignored, and the new choice is still
					// saved.
					try {
						ctx.getSslManager().getCertificateStore().removeEntry(curCert.getAlias());
					} catch (CertificateStoreException | IOException e) {
						// Don't care
					}
				}
			}

			// A null here is also written, returning the proxy to the generated root certificate.
			lf.setRootCertificate(rootCertificate);
		}

		return true;
	}

}
