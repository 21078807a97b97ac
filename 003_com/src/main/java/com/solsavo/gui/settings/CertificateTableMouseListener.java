/*
 * Handles mouse input on a certificate table. A platform popup trigger opens a context menu with a
 * single show-chain item, and a double click on a row opens the certificate chain directly. Both
 * paths resolve the row under the pointer to a KeyEntry through certificateAtPoint. The menu
 * item's action receives this listener, the entry and the triggering event.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.utils.DialogFactory;
import com.solsavo.gui.utils.FormUtils;
import com.xk72.keystore.KeyEntry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class CertificateTableMouseListener extends MouseAdapter {
    private JTable table;

    CertificateTableMouseListener(ServerSSLCertificatesSettingsPanel panel, JTable table) {
        this.table = table;
        Objects.requireNonNull(panel);
        super();
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Popup triggers are checked on both press and release because platforms differ on which
        // event carries the trigger; consuming the event stops other listeners from treating it as
        // an ordinary click.
        if (event.isPopupTrigger()) {
            this.showPopupMenu(event);
            event.consume();
        } else if (event.getClickCount() > 1) {
            KeyEntry keyEntry = this.certificateAtPoint(event);
            if (keyEntry != null) {
                this.showCertificateChain(keyEntry, event);
            }
        }

    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            this.showPopupMenu(event);
            event.consume();
        }

    }

    /**
     * Wraps a chain view of the entry's certificates in an inset-layout panel and shows it as a
     * dialog anchored at the event's point relative to the table.
     */
    final void showCertificateChain(KeyEntry keyEntry, MouseEvent event) {
        JPanel panel;
        (panel = new JPanel()).setLayout(FormUtils.createInsetLayout());
        panel.add((new CertificateChainPanel()).setCertificates(keyEntry.getCertificateChain()));
        DialogFactory.showDialogAt(panel, this.table, event.getPoint());
    }

    /**
     * rowAtPoint returns -1 outside any row, which gives null; otherwise the view row is converted
     * to a model row so that sorting or filtering cannot pick the wrong entry.
     */
    private KeyEntry certificateAtPoint(MouseEvent event) {
        int row;
        // Column -1 yields the row's whole certificate entry from the model
        return (row = this.table.rowAtPoint(event.getPoint())) >= 0 ? (KeyEntry) this.table.getModel().getValueAt(this.table.convertRowIndexToModel(row), -1) : null;
    }

    private void showPopupMenu(MouseEvent event) {
        KeyEntry keyEntry;
        // No menu appears when the pointer is not over a row.
        if ((keyEntry = this.certificateAtPoint(event)) != null) {
            JPopupMenu menu;
            (menu = new JPopupMenu()).add(new JMenuItem(new ServerSSLCertificatesSettingsPanel.ShowCertificateChainAction(this, BundleUtils.getString(Strings_.LABEL_SHOWCERTIFICATECHAIN), keyEntry, event)));
            menu.show(this.table, event.getX(), event.getY());
        }

    }
}
