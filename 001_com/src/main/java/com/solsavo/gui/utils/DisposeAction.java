/*
 * Swing action that disposes the dialog passed to its constructor each time it is performed.
 */
package com.solsavo.gui.utils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

class DisposeAction extends AbstractAction {
	final JDialog dialog;

	DisposeAction(final JDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
