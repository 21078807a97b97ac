/*
 * Forwards title property changes from a DesktopFrame to TabTitleSyncListener.updateTitle, passing
 * the frame that fired and its new title. Changes to other properties are ignored.
 */
package com.solsavo.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class TitleChangeListener implements PropertyChangeListener {

    private TabTitleSyncListener container;

    TitleChangeListener(TabTitleSyncListener container) {
        this.container = Objects.requireNonNull(container);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The event source must be a DesktopFrame, and the new value is cast to a String, which
        // may be null.
        if (evt.getPropertyName().equals("title")) {
            container.updateTitle((DesktopFrame) evt.getSource(), (String) evt.getNewValue());
        }
    }
}
