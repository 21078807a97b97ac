/*
 * Handles the Compose button. When the dialog parses a URL, the listener submits it and closes the
 * dialog. On a null URL the dialog stays open, with the text selected for correction.
 */
package com.solsavo.gui.session.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

final class ComposeOkListener implements ActionListener {

    private ComposeDialog dialog;

    ComposeOkListener(ComposeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        URL url = this.dialog.tryParseURL();
        if (url != null) {
            this.dialog.submit(url);
            this.dialog.dispose();
        }
    }

}
