/*
 * Turns mouse events on a certificate table into two ways of viewing the certificate chain for a
 * row: a popup menu with a show-chain action, or a direct chain popup on double-click. Both paths
 * use getCertificateAt, which maps the clicked point to the matching model row. Both do nothing
 * when the click lands outside any row. The panel argument is only checked for null and is not
 * kept.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.gui.utils.FormUtils;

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
    }

    /*
     * Shows a popup menu, or opens the certificate chain window when the user
     * double-clicks on a row.
     *
     * @param e mouse press event
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
            // Consuming marks the trigger as handled, so later listeners that check isConsumed can
            // skip it.
            e.consume();
        } else if (e.getClickCount() > 1) {
            // Any click count above one, a triple click included, opens the chain too.
            com.xk72.keystore.KeyEntry cert = getCertificateAt(e);
            if (cert != null) {
                showCertificateChain(cert, e);
            }
        }
    }

    /*
     * Shows the popup menu when the release is a popup trigger.
     *
     * @param e mouse release event
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
            e.consume();
        }
    }

    /**
     * Puts a CertificateChainPanel filled from the entry's chain into a fill-layout panel and pops
     * it up at the click point within the table; it is package-private so other classes can call
     * it.
     */
    final void showCertificateChain(com.xk72.keystore.KeyEntry cert, MouseEvent e) {
        JPanel panel = new JPanel();
        panel.setLayout(FormUtils.createFillLayout());
        panel.add(new CertificateChainPanel().setCertificates(cert.getCertificateChain()));
        com.solsavo.gui.utils.PopupUtils.showPopup(panel, table, e.getPoint());
    }

    private com.xk72.keystore.KeyEntry getCertificateAt(MouseEvent e) {
        // rowAtPoint gives -1 for a point below the last row or on an empty table, which turns
        // into the null result below; the view row is mapped to the model row because sorting can
        // reorder the view.
        int rowIndex = table.rowAtPoint(e.getPoint());
        if (rowIndex >= 0) {
            // column -1 makes the model return the whole row's certificate
            return (com.xk72.keystore.KeyEntry) (table.getModel().getValueAt(table.convertRowIndexToModel(rowIndex), -1));
        }
        return null;
    }

    private void showPopupMenu(MouseEvent event) {
        com.xk72.keystore.KeyEntry certificate = getCertificateAt(event);
        if (certificate != null) {
            // The menu is built only when a row is under the pointer, and its single item gets
            // this listener, the certificate and the original event.
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(new JMenuItem(new ServerSSLCertificatesSettingsPanel.ShowCertificateChainAction(this,
                com.solsavo.l10n.Localization.getString(Strings_.LABEL_SHOWCERTIFICATECHAIN), certificate, event)));
            popupMenu.show(table, event.getX(), event.getY());
        }
    }
}
