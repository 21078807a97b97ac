/*
 * Reacts to the watched component being hidden by calling setVisible(false) on the find dialog,
 * which must be non-null when the listener is built.
 */
package com.solsavo.gui.find;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

final class DialogHiddenListener extends ComponentAdapter {

    private AdvancedFindDialog dialog;

    DialogHiddenListener(AdvancedFindDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public final void componentHidden(ComponentEvent e) {
        this.dialog.setVisible(false);
    }

}
