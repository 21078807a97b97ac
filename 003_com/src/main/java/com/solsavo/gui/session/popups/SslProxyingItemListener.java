/*
 * Action listener for the SSL proxying menu item. Each click flips whether the location is
 * selected in the SSL selector, then rewrites the labels of the enable item and the status item to
 * match.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.ssl.SslLocationSelector;
import com.xk72.common.net.Location;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JMenuItem;

final class SslProxyingItemListener implements ActionListener {
    private SslLocationSelector sslSelector;

    private Location location;

    /**
     * This label names the action the next click will take, while the status item names the
     * current state.
     */
    private JMenuItem sslEnableItem;

    private JMenuItem sslStatusItem;

    SslProxyingItemListener(AbstractModelNodePopupMenu menu, SslLocationSelector sslSelector, Location location, JMenuItem sslEnableItem, JMenuItem sslStatusItem) {
        this.sslSelector = sslSelector;
        this.location = location;
        this.sslEnableItem = sslEnableItem;
        this.sslStatusItem = sslStatusItem;
        // The menu is only checked for null and never stored.
        Objects.requireNonNull(menu);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The state is read from the selector on each click rather than cached, so a change made
        // elsewhere is still honoured.
        if (this.sslSelector.isSelectedLocation(this.location)) {
            this.sslSelector.deselectLocation(this.location);
            this.sslEnableItem.setText("Enable SSL Proxying");
            this.sslStatusItem.setText("SSL Proxying: Disabled");
        } else {
            this.sslSelector.selectLocation(this.location);
            this.sslEnableItem.setText("Disable SSL Proxying");
            this.sslStatusItem.setText("SSL Proxying: Enabled");
        }
    }
}
