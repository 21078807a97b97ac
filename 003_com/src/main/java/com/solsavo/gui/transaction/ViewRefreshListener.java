/*
 * Redraws a ViewerTabsController by passing its current node and side back to setNode whenever any
 * property changes; with no node set it does nothing, and a ViewChangeFailedException from the
 * redraw is swallowed.
 */
package com.solsavo.gui.transaction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ViewRefreshListener implements PropertyChangeListener {
    private ViewerTabsController viewerGroup;

    ViewRefreshListener(ViewerTabsController tabsController) {
        this.viewerGroup = Objects.requireNonNull(tabsController);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if (viewerGroup.node != null) {
            try {
                // show the current node again
                viewerGroup.setNode(viewerGroup.node, viewerGroup.side);
            } catch (ViewChangeFailedException e1) {
                // ignored
            }
        }
    }
}
