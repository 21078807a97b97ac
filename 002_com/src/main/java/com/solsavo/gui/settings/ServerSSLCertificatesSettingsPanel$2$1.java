package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * Menu action that asks its owning listener to show one certificate's chain, passing along the
 * mouse event it was created with.
 */
class ServerSSLCertificatesSettingsPanel$2$1 extends AbstractAction {
	final KeyEntry cert;
	final MouseEvent mouseEvent;
	final CertificateTableMouseListener owner;

	ServerSSLCertificatesSettingsPanel$2$1(CertificateTableMouseListener listener, String s, KeyEntry certificate, MouseEvent mouseevent) {
		super(s);
		cert = certificate;
		mouseEvent = mouseevent;
		// A null listener fails here at construction instead of when the action is clicked.
		Objects.requireNonNull(listener);
		owner = listener;
	}

	@Override
	public void actionPerformed(ActionEvent actionevent) {
		owner.showCertificateChain(cert, mouseEvent);
	}

}
