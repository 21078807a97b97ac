/*
 * Shows the certificates imported into the shared certificate store in a table, with buttons to
 * import PEM or PKCS#12 files and to remove selected entries. The table model reads from the
 * store. Listeners passed this panel react to model changes, selection changes, mouse events and
 * the panel being shown. Delete and Backspace trigger the same action as the Remove button, whose
 * enabled state follows the selection and model listeners. Save writes nothing and always returns
 * true.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.RemovableTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.ssl.CertificateStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.violetlib.vaquaclient.JTableWithMargins;

public class ServerSSLCertificatesSettingsPanel extends SettingsPanel {
	/**
	 * Model over the certificate store, shared by the table and by the import listeners.
	 */
	final ImportCertificateHelper.CertificatesTableModel tableModel;

	public ServerSSLCertificatesSettingsPanel() {
		super(BundleUtils.getString(Strings_.SETTINGS_IMPORTEDSSLCERTIFICATES_NAME));
		setHelp(BundleUtils.getString(Strings_.SETTINGS_IMPORTEDSSLCERTIFICATES_HELP));

		final CertificateStore store = ctx.getSslManager().getCertificateStore();
		tableModel = new ImportCertificateHelper.CertificatesTableModel(store);
		// Column widths are recomputed before every layout pass, so they follow the current
		// contents.
		final JTable table = new JTableWithMargins(tableModel) {
			@Override
			public void doLayout() {
				TableUtils.autoSizeColumns(this);
				super.doLayout();
			}
		};
		UIUtils.applyDefaultStyle(table);
		table.addMouseListener(new CertificateTableMouseListener(this, table));

		final JComponent mainPanel = createMainPanel(table, store);

		add(ImportCertificateHelper.createCertificateStorePanel(store, mainPanel), "grow,push");

		mainPanel.addComponentListener(new TableReloadOnShowAdapter(this));
	}

	private JComponent createMainPanel(final JTable table, final CertificateStore store) {
		TableUtils.applyTableStyle(table);
		((ImportCertificateHelper.CertificatesTableModel) table.getModel())
				.addTableModelListener(new CertificateTableModelChangeListener(this, table));

		// Three rows: the blurb, the table with a 100lp height that fills, and the button row.
		final JPanel mainPanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", "[][100lp,fill][]"));
		mainPanel.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_IMPORTEDSSLCERTIFICATES_BLURB)));
		// The scroll pane width is fixed from the table's preferred width at this moment; for a
		// preferred width of 400 the constraint becomes "push,width 400px".
		mainPanel.add(new JScrollPane(table), "push,width " + table.getPreferredSize().width + "px");

		final JButton addButton = new JButton(new AbstractAction("Import PEM") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ImportCertificateHelper.importPemCertificate(ServerSSLCertificatesSettingsPanel.this, new CertificateAddListener(this, tableModel, table));
			}
		});

		final JButton addFromKeyStoreButton = new JButton(new AbstractAction("Import P12") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ImportCertificateHelper.importPkcs12Certificate(ServerSSLCertificatesSettingsPanel.this, new CertificateSelectionHandler(this, tableModel, table));
			}
		});

		// Remove button
		final JButton removeCertButton = new JButton(new RemoveAction(this, "Remove", table));
		// Starts disabled because nothing is selected yet; the selection and model listeners below
		// update it later.
		removeCertButton.setEnabled(false);
		// Add keybindings for the Delete and Backspace keys
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
		// Both keys map to the Remove button's own action instance, so they run the same removal
		// code.
		table.getActionMap().put("delete", removeCertButton.getAction());
		table.getSelectionModel().addListSelectionListener(new SelectionEnabledListener(this, removeCertButton, table));
		table.getModel().addTableModelListener(new CertificateTableButtonUpdater(this, removeCertButton, table));

		final JPanel buttonPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"));
		// "split" places all three buttons in the single centered cell, and "wmin button" gives
		// each the platform's minimum button width.
		buttonPanel.add(addButton, "split,wmin button");
		buttonPanel.add(addFromKeyStoreButton, "wmin button");
		buttonPanel.add(removeCertButton, "wmin button");
		mainPanel.add(buttonPanel);

		return mainPanel;
	}

	@Override
	public boolean save() {
		return true;
	}

	public void updateForm() {
	}

	/**
	 * Returns true once any selected row is removable, and false for an empty selection. The
	 * table's model must implement RemovableTableModel, or the cast fails.
	 */
	static <T> boolean hasRemovableRows(JTable table) {
		final RemovableTableModel model = (RemovableTableModel)table.getModel();

		for (int i : table.getSelectedRows()) {
			if (model.isRemovable(i)) {
				return true;
			}
		}
		return false;
	}
}
