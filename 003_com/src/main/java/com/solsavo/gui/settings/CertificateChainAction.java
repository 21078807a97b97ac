/*
 * Swing action that, when fired, passes its key entry and the mouse event it was created with to
 * the listener's showCertificateChain.
 */
package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class CertificateChainAction extends AbstractAction {
    final KeyEntry cert;
    final MouseEvent mouseEvent;

    CertificateChainAction(CertificateMouseListener listener , String title, KeyEntry cert, MouseEvent mouseEvent) {
        super(title);
        this.cert = cert;
        this.mouseEvent = mouseEvent;
        // A null listener fails here with NullPointerException, at construction, rather than later
        // when the action fires.
        this.listener = (CertificateMouseListener) Objects.requireNonNull(listener);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        listener.showCertificateChain(cert, mouseEvent);
    }

    final CertificateMouseListener listener;
}
