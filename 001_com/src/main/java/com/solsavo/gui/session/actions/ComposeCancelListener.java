/*
 * Closes the compose dialog without building a request when its Cancel button is pressed.
 */
package com.solsavo.gui.session.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComposeCancelListener implements ActionListener {

    private ComposeDialog dialog;

    ComposeCancelListener(ComposeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
    }

}
