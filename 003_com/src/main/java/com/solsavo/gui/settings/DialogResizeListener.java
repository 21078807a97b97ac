/*
 * Re-packs the settings dialog on each resize, so its size returns to its layout's preferred size.
 */
package com.solsavo.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

final class DialogResizeListener extends ComponentAdapter {

    private SettingsDialog dialog;

    DialogResizeListener(SettingsDialog field) {
        this.dialog = Objects.requireNonNull(field);
    }

    @Override
    public final void componentResized(ComponentEvent e) {
        dialog.pack();
    }
}
