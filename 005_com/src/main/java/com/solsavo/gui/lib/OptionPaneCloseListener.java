/*
 * When the option pane's dialog closes, reports the don't-show-again checkbox state to the pane's
 * callback, except when an OK/Cancel or Yes/No/Cancel pane ended with Cancel, where nothing is
 * reported.
 */
package com.solsavo.gui.lib;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class OptionPaneCloseListener extends WindowAdapter {
	private ExtendedJOptionPane pane;

	OptionPaneCloseListener(ExtendedJOptionPane pane) {
		this.pane = pane;
	}

	@Override
	public final void windowClosed(WindowEvent arg0) {
		if (pane.optionType == JOptionPane.OK_CANCEL_OPTION
				|| pane.optionType == JOptionPane.YES_NO_CANCEL_OPTION) {

			Object v = pane.getValue();
			if (v instanceof Integer
					&& ((Integer) v).intValue() == JOptionPane.CANCEL_OPTION) {

				return;
			}
		}

		pane.callback.onChoice(pane.dontShowAgain.isSelected());
	}

}
