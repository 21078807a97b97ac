/*
 * Settings page that lists the certificates in the SSL manager's CertificateStore in a table.
 * Below the table are Import PEM, Import P12 and Remove buttons. Import actions pass an import
 * task, built with the shared model and table, to ImportCertificateHelper. Removal goes through
 * the table model. Separate selection and model listeners keep the Remove button's enabled state
 * current. The whole content is wrapped by createSecureStorePanel for the same store, and a
 * CertificatesReloadListener is attached to it.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.ssl.CertificateStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.violetlib.vaquaclient.JTableWithMargins;

public class ServerSSLCertificatesSettingsPanel extends SettingsPanel {
    final ImportCertificateHelper.CertificatesTableModel tableModel;

    public ServerSSLCertificatesSettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_IMPORTEDSSLCERTIFICATES_NAME));

        setHelp(BundleUtils.getString(Strings_.SETTINGS_IMPORTEDSSLCERTIFICATES_HELP));

        final CertificateStore store = ctx.getSslManager().getCertificateStore();

        tableModel = new ImportCertificateHelper.CertificatesTableModel(store);
        // Columns are auto-sized on every layout pass, just before the default layout places them.
        JTable table = new JTableWithMargins(tableModel) {
            @Override
            public void doLayout() {
                TableUtils.autoSizeColumns(this);
                super.doLayout();
            }
        };
        UIUtils.enableFillViewport(table);
        table.addMouseListener(new CertificateMouseListener(this, table));
        final JTable certTable = table;
        TableUtils.applyTableStyle(certTable);
        final SettingsPanel settingsPanel = this;

        // The cast always succeeds because the table was built on tableModel just above.
        final ImportCertificateHelper.CertificatesTableModel model = (ImportCertificateHelper.CertificatesTableModel) certTable.getModel();
        model.addTableModelListener(new CertificateTableListener(this, certTable));

        final JPanel contentPanel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", "[][100lp,fill][]"));
        contentPanel.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_IMPORTEDSSLCERTIFICATES_BLURB)));
        // The scroll pane is given the table's preferred width as measured at this point in
        // construction.
        contentPanel.add(new JScrollPane(certTable), "push,width " + certTable.getPreferredSize().width + "px");

        final Action importPemAction = new AbstractAction("Import PEM") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Inside the anonymous class, "this" is the action itself, so the task receives
                // the Import PEM action.
                ImportCertificateHelper.importPemCertificate(settingsPanel, new PemImportTask(this, model, certTable));
            }
        };
        final Action importP12Action = new AbstractAction("Import P12") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                ImportCertificateHelper.importPkcs12Certificate(settingsPanel, new P12ImportTask(this, model, certTable));
            }
        };
        final JButton remove = new JButton(new AbstractAction("Remove") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // All selected indices are passed to the model unchanged in a single call.
                int[] sel = certTable.getSelectedRows();
                model.removeCertificates(sel);
            }
        });
        // Starts disabled because nothing is selected yet. RemoveButtonSelectionListener and
        // RemoveButtonTableListener update it from then on.
        remove.setEnabled(false);
        // Delete and Backspace both map to the "delete" key, which is bound to the Remove button's
        // action. They act while the table or one of its children has focus.
        certTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        certTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
        certTable.getActionMap().put("delete", remove.getAction());
        certTable.getSelectionModel().addListSelectionListener(new RemoveButtonSelectionListener(this, remove, certTable));
        certTable.getModel().addTableModelListener(new RemoveButtonTableListener(this, remove, certTable));

        final JPanel buttonPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"));
        buttonPanel.add(new JButton(importPemAction), "split,wmin button");
        buttonPanel.add(new JButton(importP12Action), "wmin button");
        buttonPanel.add(remove, "wmin button");
        contentPanel.add(buttonPanel);

        final JComponent content = contentPanel;
        // The content is handed to createSecureStorePanel together with the store and added in its
        // place.
        add(ImportCertificateHelper.createSecureStorePanel(store, content), "grow,push");

        content.addComponentListener(new CertificatesReloadListener(this));
    }

    public void updateForm() {
    }

    /**
     * Returns true when at least one selected row is removable. An empty selection gives false,
     * and a model that is not an RowsTableModel throws ClassCastException.
     */
    static <T> boolean hasRemovableSelection(JTable table) {
        RowsTableModel model = (RowsTableModel) table.getModel();
        int[] rows = table.getSelectedRows();
        // Stops at the first removable row. For example, with rows 0 and 3 selected and only row 3
        // removable, it checks both rows and returns true.
        for (int row : rows) {
            if (model.isRemovable(row)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean save() {
        // Has nothing to write back and always reports success.
        return true;
    }
}
