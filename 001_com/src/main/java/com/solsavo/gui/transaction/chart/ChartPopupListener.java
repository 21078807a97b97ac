/*
 * Gives a chart table a right-click menu with two actions. One exports the chart through the
 * table's own export. The other places the table's image on the system clipboard, wrapped in an
 * ImageTransferable. The menu is built anew at each popup trigger and shown at the mouse position
 * over the component that received the event.
 */
package com.solsavo.gui.transaction.chart;

import com.solsavo.Strings_;
import com.solsavo.gui.utils.PassThroughFileHandler;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class ChartPopupListener extends MouseAdapter {

    final ChartJTable table;

    ChartPopupListener(ChartJTable table) {
        this.table = table;
    }

    private void showPopup(MouseEvent evt) {
        JPopupMenu popup = new JPopupMenu();

        popup.add(new AbstractAction(BundleUtils
                .getString(Strings_.LABEL_EXPORTCHART)) {
            public final void actionPerformed(ActionEvent e) {
                // The chart's own export offers jpg, named after its tab, and writes the image
                // through ChartImageExporter.
                table.export();
            }
        });

        popup.add(new AbstractAction(BundleUtils
                .getString(Strings_.LABEL_COPYCHART)) {
            public final void actionPerformed(ActionEvent e) {
                BufferedImage image = table.createImage();
                // A null owner means no callback is made when another application later replaces
                // the clipboard contents.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                        new com.solsavo.gui.transaction.chart.ImageTransferable(image), null);
            }
        });

        popup.show((Component) evt.getSource(), evt.getX(), evt.getY());
    }

    /**
     * The popup trigger is checked in both mousePressed and mouseReleased, which covers platforms
     * that raise it on press and those that raise it on release. Consuming the event keeps later
     * listeners from handling the same click.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            showPopup(evt);
            evt.consume();
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            showPopup(evt);
            evt.consume();
        }
    }
}
