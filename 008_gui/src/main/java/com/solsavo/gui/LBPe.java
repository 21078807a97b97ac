/*
 * Shows an option dialog and writes the chosen index into result[0], so the caller reads the
 * answer after run returns. The owner's JNdm window is hidden while the dialog is up and shown
 * again after it closes. If no visible window is active and a fallback message is set, Vwwy.yFVT
 * is called with it first.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

final class LBPe implements Runnable {
	private String fallbackMessage;
	/**
	 * A one-element array that serves as the output slot the caller keeps a reference to.
	 */
	private int[] result;
	private String message;
	private String title;
	private int optionType;
	private String[] options;
	private String initialValue;
	private xRyu owner;

	LBPe(final xRyu owner, final String fallbackMessage, final int[] result, final String message, final String title, final int optionType, final String[] options, final String initialValue) {
		this.owner = owner;
		this.fallbackMessage = fallbackMessage;
		this.result = result;
		this.message = message;
		this.title = title;
		this.optionType = optionType;
		this.options = options;
		this.initialValue = initialValue;
	}

	@Override
	public final void run() {
		if (this.owner.JNdm != null) {
			this.owner.JNdm.setVisible(false);
		}
		Window activeWindow;
		// For example, with a null active window and a non-null fallback message, Vwwy.yFVT runs,
		// and the dialog below still opens with a null parent.
		if (((activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == null || !activeWindow.isVisible()) && this.fallbackMessage != null) {
			Vwwy.yFVT("Charles Proxy", this.fallbackMessage);
		}
		// The dialog blocks here until the user answers, so the owner's window stays hidden until
		// then.
		this.result[0] = ExtendedJOptionPane.yFVT(activeWindow, this.message, this.title, this.optionType, 3, null, this.options, this.initialValue);
		if (this.owner.JNdm != null) {
			this.owner.JNdm.setVisible(true);
		}
	}
}
