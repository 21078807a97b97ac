/*
 * Builds the context menu for one tab, with three actions on frame k: close it, close every other
 * frame, and close all frames. Each action delegates to the owning TabbedDesktopPane.
 */
package com.solsavo.gui.lib;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class TabPopupMenu extends JPopupMenu {

    final TabbedDesktopPane pane;

    TabPopupMenu(TabbedDesktopPane pane, final DesktopFrame k) {
        super();

        this.pane = Objects.requireNonNull(pane);

        // The Close label is a fixed string, while the other two labels come from the resource
        // bundle.
        add(new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                pane.closeFrame(k);
            }
        });

        add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_CLOSEOTHERS_NAME)) {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                pane.removeOthers(k);
            }
        });

        add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_CLOSEALL_NAME)) {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                pane.removeAll();
            }
        });
    }
}
