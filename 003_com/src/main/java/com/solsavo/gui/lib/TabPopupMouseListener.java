/*
 * Opens the tab context menu when a popup-trigger mouse event lands on a tab. Both press and
 * release are checked because platforms differ on which of the two is the trigger. The tab under
 * the pointer is found by testing each tab's bounds, and that tab's component, which must be a
 * DesktopFrame, becomes the target of the menu.
 */
package com.solsavo.gui.lib;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTabbedPane;

final class TabPopupMouseListener extends MouseAdapter {

    private TabbedDesktopPane owner;

    TabPopupMouseListener(TabbedDesktopPane owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            final JTabbedPane tp = (JTabbedPane) e.getSource();
            final int max = tp.getTabCount();
            for (int i = 0; i < max; i++) {
                final Rectangle rect = tp.getUI().getTabBounds(tp, i);
                final int ex = e.getX();
                final int ey = e.getY();
                // The right and bottom edges are exclusive. A click outside every tab matches
                // nothing and shows no menu.
                if (ex >= rect.x && ex < rect.x + rect.width && ey >= rect.y
                        && ey < rect.y + rect.height) {
                    showPopup(e, tp, i);
                    break;
                }
            }
        }
    }

    private void showPopup(MouseEvent e, JTabbedPane tp, final int index) {
        final DesktopFrame k = (DesktopFrame) tp.getComponentAt(index);
        final TabPopupMenu popup = new TabPopupMenu(owner, k);
        popup.show(tp, e.getX(), e.getY());
    }
}
