/*
 * Swing action that resets the certificate store only after the user confirms. It shows a
 * Reset/Cancel choice and calls store.reset only when the returned index is 0. Any other index
 * leaves the store untouched, so certificates are removed only on confirmation.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetStoreAction extends AbstractAction {

    private final CertificateStore store;

    ResetStoreAction(String name, CertificateStore store) {
        super(name);

        this.store = store;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int option = CharlesContext.getInstance().options("Reset Charles Secure Store",
                "Are you sure you want to reset the Charles Secure Store? You will need to add your certificates to Charles again.",
                "Reset Charles Secure Store",
                0,
                new String[]{"Reset", "Cancel"},
                null);
        // index 0 is the "Reset" choice
        if (option == 0) {
            store.reset();
        }
    }
}
