/*
 * Reapplies the interface font whenever the userInterfaceConfiguration property changes, reading
 * the name and size from the new value.
 */
package com.solsavo.main;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.utils.UIUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class UiConfigChangeListener implements PropertyChangeListener {
    UiConfigChangeListener(final StartupTask task) {
        Objects.requireNonNull(task);
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        // The new value is cast to UserInterfaceConfiguration; a null value would throw
        // NullPointerException on the next line.
        final UserInterfaceConfiguration configuration = (UserInterfaceConfiguration) event.getNewValue();
        final String fontName = configuration.getFontName();
        final Integer fontSize = configuration.getFontSize();
        // applyFont is skipped only when the name is null and the size equals Integer.MAX_VALUE.
        // For example, a null name with size 12 gives true, so the font is still applied.
        final boolean changed = !Objects.equals(null, fontName) || !Objects.equals(Integer.MAX_VALUE, fontSize);
        if (changed) {
            UIUtils.applyFont(fontName, fontSize);
        }
    }
}
