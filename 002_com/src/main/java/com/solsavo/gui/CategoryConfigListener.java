/*
 * Pushes a replaced category configuration into the GUI context's highlight manager whenever the
 * observed property changes, so highlighting follows the new settings.
 */
package com.solsavo.gui;

import com.solsavo.config.CategoryConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class CategoryConfigListener implements PropertyChangeListener {

    CategoryConfigListener(CharlesGUIContext guiContext) {
        Objects.requireNonNull(guiContext);
        this.guiContext = guiContext;
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // The new value is cast without a check, so an event carrying any other type throws
        // ClassCastException, and a null value is passed straight to setConfiguration.
        guiContext.highlightManager.setConfiguration((CategoryConfiguration) propertyChangeEvent.getNewValue());
    }

    private CharlesGUIContext guiContext;
}
