/*
 * Forwards an action event to the find dialog's reload method; the dialog reference is required to
 * be non-null at construction.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ReloadAction implements ActionListener {

    private AdvancedFindDialog dialog;

    ReloadAction(AdvancedFindDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.reload();
    }
}
