/*
 * Settings panel that lists the certificates held in the certificate store through a table model,
 * with buttons to import PEM or PKCS#12 files and to remove selected rows. The Remove button and
 * the Delete and Backspace keys share one action. A selection listener and a model listener both
 * receive the Remove button and the table. save() writes nothing and returns true; every change
 * goes through the table model.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.ssl.CertificateStore;
import com.xk72.keystore.KeyEntry;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JButton;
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

        final CertificateStore certificateStore = ctx.getSslManager().getCertificateStore();

        tableModel = new ImportCertificateHelper.CertificatesTableModel(certificateStore);
        // Column widths are recomputed from the contents on every layout pass, before the normal
        // table layout runs.
        final JTable table = new JTableWithMargins(tableModel) {
            public void doLayout() {
                TableUtils.autoSizeColumns(this);
                super.doLayout();
            }
        };
        UIUtils.enableFillViewport(table);
        table.addMouseListener(new CertificateTableMouseListener(this, table));

        TableUtils.applyTableStyle(table);

        final ServerSSLCertificatesSettingsPanel settingsPanel = this;
        final JTable finalTable = table;
        // This listener is registered before the Remove button's model listener below.
        tableModel.addTableModelListener(new TableSelectionOnInsertListener(settingsPanel, finalTable));

        final JPanel panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", "[][100lp,fill][]"));
        panel.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_IMPORTEDSSLCERTIFICATES_BLURB)));

        final JScrollPane scroller = new JScrollPane(finalTable);
        // The width is taken from the table's preferred width once, at construction; later content
        // does not resize the scroll pane.
        panel.add(scroller, "push,width " + table.getPreferredSize().width + "px");

        final JButton importPem = new JButton(new AbstractAction("Import PEM") {
            public void actionPerformed(ActionEvent e) {
                // PEM imports use CertificateSelectionFocusListener, while P12 imports below use
                // AddRowCertificateListener.
                ImportCertificateHelper.importPemCertificate(settingsPanel, new CertificateSelectionFocusListener(tableModel, finalTable));
            }
        });

        final JButton importP12 = new JButton(new AbstractAction("Import P12") {
            public void actionPerformed(ActionEvent e) {
                ImportCertificateHelper.importPkcs12Certificate(settingsPanel, new AddRowCertificateListener(tableModel, finalTable));
            }
        });

        final JButton removeButton = new JButton(new AbstractAction("Remove") {
            public void actionPerformed(ActionEvent e) {
                final int[] rows = finalTable.getSelectedRows();
                // With no rows selected nothing happens. Otherwise the selected indices are read
                // first and the selection is cleared before the rows are removed from the model.
                if (rows.length > 0) {
                    finalTable.clearSelection();
                    ((ImportCertificateHelper.CertificatesTableModel) finalTable.getModel()).removeRows(rows, rows);
                }
            }
        });
        // Starts disabled; the two listeners registered below receive the button and the table.
        removeButton.setEnabled(false);
        // While focus is inside the table, Delete and Backspace both run the Remove button's
        // action object.
        finalTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        finalTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
        finalTable.getActionMap().put("delete", removeButton.getAction());

        table.getSelectionModel().addListSelectionListener(new ServerCertSelectionListener(settingsPanel, removeButton, finalTable));
        table.getModel().addTableModelListener(new CertificateTableListener(settingsPanel, removeButton, finalTable));

        final JPanel buttonPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"));
        buttonPanel.add(importPem, "split,wmin button");
        buttonPanel.add(importP12, "wmin button");
        buttonPanel.add(removeButton, "wmin button");
        panel.add(buttonPanel);

        add(ImportCertificateHelper.createSecureStorePanel(certificateStore, panel), "grow,push");

        panel.addComponentListener(new ServerCertificatesShownListener(this));
    }

    /**
     * Returns true as soon as one selected row is reported as removable by the model; with nothing
     * selected the loop does not run and the result is false.
     */
    static <T> boolean hasRemovableSelection(JTable table) {
        final RowsTableModel model = ((RowsTableModel) table.getModel());
        final int[] rows = table.getSelectedRows();
        for (int row : rows) {
            if (model.isRemovable(row)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean save() {
        // Always succeeds, since this panel has no pending state of its own.
        return true;
    }

    /**
     * Intentionally empty; the table reads from the model.
     */
    public void updateForm() {
    }

    /**
     * Menu action that passes the stored certificate entry and mouse event to the listener's
     * showCertificateChain.
     */
    static class ShowCertificateChainAction extends AbstractAction {
        final KeyEntry cert;
        final MouseEvent mouseEvent;
        final CertificateTableMouseListener owner;

        ShowCertificateChainAction(CertificateTableMouseListener listener, String s, KeyEntry certificate, MouseEvent mouseevent) {
            super(s);
            cert = certificate;
            mouseEvent = mouseevent;
            // A null listener fails here, when the action is built, rather than later when the
            // action is fired.
            Objects.requireNonNull(listener);
            owner = listener;
        }

        @Override
        public void actionPerformed(ActionEvent actionevent) {
            owner.showCertificateChain(cert, mouseEvent);
        }

    }
}
