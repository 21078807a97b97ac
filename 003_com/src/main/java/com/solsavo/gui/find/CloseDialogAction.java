/*
 * Hides the find dialog when its action fires, using a dialog reference that the constructor
 * requires to be non-null.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class CloseDialogAction implements ActionListener {

    private AdvancedFindDialog dialog;

    CloseDialogAction(AdvancedFindDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.setVisible(false);
    }
}
