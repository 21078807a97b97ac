/*
 * Opens a viewer's own popup menu at the pointer when a mouse event is the platform's popup
 * trigger; TransactionPanel attaches one instance to each body viewer. A viewer that returns no
 * popup menu gets nothing.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class ViewerPopupListener extends MouseAdapter
{
    private TransactionViewer viewer;
    private TransactionPanel panel;

    ViewerPopupListener(TransactionPanel compState, TransactionViewer viewer)
    {
        super();
        this.panel = compState;
        this.viewer = viewer;
    }

    @Override
    public final void mousePressed(MouseEvent ev)
    {
        // Both press and release are checked because platforms differ on which of the two reports
        // isPopupTrigger.
        if (ev.isPopupTrigger())
        {
            showPopup(ev);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent ev)
    {
        if (ev.isPopupTrigger())
        {
            showPopup(ev);
        }
    }

    private void showPopup(MouseEvent ev)
    {
        JPopupMenu popup;
        if ((popup = this.viewer.getPopupMenu()) != null)
        {
            popup.show((Component) ev.getSource(), ev.getX(), ev.getY());
        }
    }
}
