/*
 * Shows one option dialog on the event thread and writes the chosen index into a shared
 * one-element array. The caller then reads that array.
 */
package com.solsavo.gui;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JOptionPane;

final class OptionPaneTask implements Runnable {
	private CharlesGUIContext ctx;
	private int[] result;
	private String fallbackMessage, title, message, cancelOption;
	private int defaultOption;
	private String[] options;

	OptionPaneTask(CharlesGUIContext ctx, String fallback, int[] result,
			String message, String title, int defaultOption,
			String[] options, String cancelOption) {
		this.fallbackMessage = fallback;
		this.ctx = ctx;
		this.result = result;
		this.message = message;
		this.title = title;
		this.defaultOption = defaultOption;
		this.options = options;
		this.cancelOption = cancelOption;
	}

	@Override
	public final void run() {
		// The splash is hidden so it cannot cover the dialog, and it is shown again once the
		// dialog returns.
		if (ctx.splashWindow != null) ctx.splashWindow.setVisible(false);

		Window ow;
		// If no visible window is active, a tray balloon with the fallback text tells the user a
		// prompt is waiting; the dialog then opens with the active window as owner, or with null.
		if (((ow = KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getActiveWindow()) == null || !ow.isVisible())
				&& fallbackMessage != null) {
			TrayIconUtils.showMessage("Charles Proxy", fallbackMessage);
		}
		result[0] = ExtendedJOptionPane.showOptionDialog(ow, message, title, defaultOption, JOptionPane.QUESTION_MESSAGE, null,
				options, cancelOption);

		if (ctx.splashWindow != null) ctx.splashWindow.setVisible(true);
	}
}
