/*
 * Shows a modal question dialog owned by the window that currently has focus, and writes the
 * chosen option's index into the caller's one-element array. The splash window, if any, is hidden
 * while the dialog is up and shown again afterwards. When no visible window has focus and a
 * fallback message was given, that message is also posted as a tray notification.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Objects;

import javax.swing.JOptionPane;

final class OptionDialogTask implements Runnable {
	private String fallbackMessage;
	/**
	 * One-element out array. Index 0 receives the dialog's return value, so the caller reads the
	 * answer once run has completed.
	 */
	private int[] selection;
	private String message;
	private String title;
	private int optionType;
	private String[] options;
	private String initialValue;
	private CharlesGUIContext owner;

	OptionDialogTask(CharlesGUIContext holder, String s, int[] varObjResp, String message, String title, int c,
			String[] objOptions, String fn) {
		this.fallbackMessage = s;
		this.selection = varObjResp;
		this.message = message;
		this.title = title;
		this.optionType = c;
		this.options = objOptions;
		this.initialValue = fn;
		Objects.requireNonNull(holder);
		this.owner = holder;
	}

	@Override
	public final void run() {
		if (this.owner.splashWindow != null) {
			this.owner.splashWindow.setVisible(false);
		}
		Window activeWindow;
		// no visible window to own the dialog: also show the message from the tray
		if (((activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == null
				|| !activeWindow.isVisible()) && this.fallbackMessage != null) {
			TrayIconUtils.showMessage("Charles Proxy", this.fallbackMessage);
		}
		// activeWindow may be null or hidden here; the dialog is still shown with it as owner, and
		// the result overwrites index 0.
		this.selection[0] = ExtendedJOptionPane.showOptionDialog(activeWindow, this.message, this.title, this.optionType,
				JOptionPane.QUESTION_MESSAGE, null, this.options, this.initialValue);
		if (this.owner.splashWindow != null) {
			this.owner.splashWindow.setVisible(true);
		}
	}
}
