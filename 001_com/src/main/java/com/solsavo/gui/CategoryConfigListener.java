/*
 * Forwards each property change into the owner's category configuration, casting the event's new
 * value to CategoryConfiguration; a value of any other type throws ClassCastException.
 */
package com.solsavo.gui;

import com.solsavo.config.CategoryConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CategoryConfigListener implements PropertyChangeListener {

    private CharlesGUIContext owner;

    CategoryConfigListener(CharlesGUIContext owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        owner.categoryConfiguration.setConfiguration((CategoryConfiguration) evt.getNewValue());
    }

}
