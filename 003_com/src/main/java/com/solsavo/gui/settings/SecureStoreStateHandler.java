/*
 * Keeps the certificate settings UI in step with the secure store, reacting to each state change
 * with a matching set of visible panels, enabled buttons and explanatory text. The six components
 * are supplied at construction.
 */
package com.solsavo.gui.settings;

import com.solsavo.ssl.CertificateStore.CertificateStoreState;
import com.solsavo.ssl.CertificateStoreListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Ensures the state of the UI components reflects changes in the state of the certificate store.
 */
final class SecureStoreStateHandler implements CertificateStoreListener {

	private JTextArea largeLabel;
	private JPanel unlockPanel;
	private JComponent normalUi;
	private JButton unlock;
	private JButton resetBtn;
	private JButton create;

	SecureStoreStateHandler(JTextArea largeLabel, JPanel unlockPanel, JComponent normalUi, JButton unlock, JButton resetBtn, JButton create) {
		super();
		this.largeLabel = largeLabel;
		this.unlockPanel = unlockPanel;
		this.normalUi = normalUi;
		this.unlock = unlock;
		this.resetBtn = resetBtn;
		this.create = create;
	}

	@Override
	public final void onStateChanged(CertificateStoreState state) {
		// The locked and uninitialised states both show the unlock panel with their own message;
		// locked enables unlock and reset but not create, and uninitialised does the reverse.
		switch (state) {
		case LOCKED:
			this.largeLabel.setText("The Charles Secure Store is locked, you must unlock it for Charles to access your private SSL Certificates.");
			this.unlockPanel.setVisible(true);
			this.normalUi.setVisible(false);
			this.unlock.setEnabled(true);
			this.resetBtn.setEnabled(true);
			this.create.setEnabled(false);
			break;
		case UNINITIALISED:
			this.largeLabel.setText("You must create a Charles Secure Store to import private SSL Certificates into Charles.");
			this.unlockPanel.setVisible(true);
			this.normalUi.setVisible(false);
			this.unlock.setEnabled(false);
			this.resetBtn.setEnabled(false);
			this.create.setEnabled(true);
			break;
		case UNLOCKED:
			// Unlocking only swaps the panels; the label text and button states stay as the
			// previous state left them, and a state matching no case changes nothing.
			this.unlockPanel.setVisible(false);
			this.normalUi.setVisible(true);
			break;
		}
	}

}
