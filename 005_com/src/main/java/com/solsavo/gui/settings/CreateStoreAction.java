/*
 * Swing action that asks the certificate store it was built with to create itself when triggered.
 * A CertificateStoreException is caught and its message shown as a secure-store error, so the
 * failure never escapes the event handler.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CreateStoreAction extends AbstractAction {

    private final CertificateStore store;

    CreateStoreAction(String name, CertificateStore store) {
        super(name);

        this.store = store;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            store.createStore();
        } catch (CertificateStoreException ex) {
            CharlesContext.getInstance().error("Charles Secure Store", ex.getMessage());
        }
    }
}
