/*
 * Switches the secure store panel between its locked view and its unlocked content whenever the
 * certificate store reports a new state.
 */
package com.solsavo.gui.settings;

import com.solsavo.ssl.CertificateStore.CertificateStoreState;
import com.solsavo.ssl.CertificateStoreListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

final class StoreStateDisplayListener implements CertificateStoreListener {
	private JTextArea messageArea;
	private JPanel lockedPanel;
	private JComponent unlockedComponent;
	private JButton unlockButton;
	private JButton createButton2;
	private JButton createButton;

	StoreStateDisplayListener(JTextArea messageArea, JPanel lockedPanel, JComponent unlockedComponent, JButton unlockButton, JButton createButton2, JButton createButton) {
		this.messageArea = messageArea;
		this.lockedPanel = lockedPanel;
		this.unlockedComponent = unlockedComponent;
		this.unlockButton = unlockButton;
		this.createButton2 = createButton2;
		this.createButton = createButton;
	}

	@Override
	public final void onStateChanged(CertificateStoreState state) {
		// LOCKED and UNINITIALISED both show the locked panel with a message but differ in which
		// buttons work. Locked enables unlock and createButton2 but not createButton;
		// uninitialised enables only createButton.
		switch (state) {
			case LOCKED:
				messageArea.setText("The Charles Secure Store is locked, you must unlock it for Charles to access your private SSL Certificates.");
				lockedPanel.setVisible(true);
				unlockedComponent.setVisible(false);
				unlockButton.setEnabled(true);
				createButton2.setEnabled(true);
				createButton.setEnabled(false);
				break;
			case UNINITIALISED:
				messageArea.setText("You must create a Charles Secure Store to import private SSL Certificates into Charles.");
				lockedPanel.setVisible(true);
				unlockedComponent.setVisible(false);
				unlockButton.setEnabled(false);
				createButton2.setEnabled(false);
				createButton.setEnabled(true);
				break;
			// UNLOCKED only swaps visibility, leaving the message text and button states as the
			// last locked or uninitialised case set them.
			case UNLOCKED:
				lockedPanel.setVisible(false);
				unlockedComponent.setVisible(true);
		}

	}
}
