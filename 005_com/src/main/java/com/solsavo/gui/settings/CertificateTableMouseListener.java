/*
 * Handles mouse input on a table of server certificates. A popup trigger opens a one-item menu for
 * the row under the pointer, and a click count above one opens that row's certificate chain near
 * the pointer. Both paths find the certificate with getCertificateAtPoint, and both do nothing
 * over empty table space.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.FrameUtils;
import com.xk72.keystore.KeyEntry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class CertificateTableMouseListener extends MouseAdapter {

    private ServerSSLCertificatesSettingsPanel panel;

    private JTable table;

    CertificateTableMouseListener(ServerSSLCertificatesSettingsPanel panel, JTable table) {
        this.panel = panel;
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Swing platforms differ on whether press or release is the popup trigger, so both
        // handlers check it. Consuming the event keeps other listeners from acting on the same
        // click.
        if (event.isPopupTrigger()) {
            showPopupMenu(event);
            event.consume();
        }
        else if (event.getClickCount() > 1) {
            // A click count of 2 or more counts as a double-click here; the first click of the
            // pair takes neither branch.
            KeyEntry cert = getCertificateAtPoint(event);
            if (cert != null) {
                showCertificateChain(cert, event);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            showPopupMenu(event);
            event.consume();
        }
    }

    /**
     * Wraps a CertificateChainPanel holding the entry's chain in an inset panel and shows it at
     * the event point, relative to the table. The popup menu's action reaches it through the
     * listener it is given.
     */
    final void showCertificateChain(KeyEntry cert, MouseEvent event) {
        JPanel textPane = new JPanel();
        textPane.setLayout(FormUtils.createInsetLayout());
        textPane.add(new CertificateChainPanel().setCertificates(cert.getCertificateChain()));
        FrameUtils.showAtPoint(textPane, table, event.getPoint());
    }

    private KeyEntry getCertificateAtPoint(MouseEvent event) {
        int rowIndex = table.rowAtPoint(event.getPoint());
        // rowAtPoint gives -1 outside any row, which yields null. The view row is converted to a
        // model row because sorting or filtering can make the two differ.
        if (rowIndex >= 0) {
            // column -1 makes the model return the certificate itself
            return (KeyEntry) table.getModel().getValueAt(table.convertRowIndexToModel(rowIndex), -1);
        }
        return null;
    }

    private void showPopupMenu(MouseEvent event) {
        KeyEntry cert = getCertificateAtPoint(event);
        if (cert != null) {
            JPopupMenu popup = new JPopupMenu();
            // The menu action is built from this listener, the localised label, the certificate
            // and the original mouse event.
            JMenuItem item = new JMenuItem(new ServerSSLCertificatesSettingsPanel$2$1(this, BundleUtils.getString(Strings_.LABEL_SHOWCERTIFICATECHAIN), cert, event));
            popup.add(item);
            popup.show(table, event.getX(), event.getY());
        }
    }
}
