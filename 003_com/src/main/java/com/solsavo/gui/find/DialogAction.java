/*
 * Forwards an action event to the find dialog's performAction method, and the constructor requires
 * that dialog reference to be non-null.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class DialogAction implements ActionListener {

    private AdvancedFindDialog dialog;

    DialogAction(AdvancedFindDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.performAction();
    }

}
