/*
 * Checks the condition panel's regular expression again whenever its text gains or loses
 * characters. changedUpdate stays empty because it reports attribute changes, which don't alter
 * the pattern text.
 */
package com.solsavo.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class HighlightConditionDocumentListener implements DocumentListener {
	private HighlightSettingsPanel.ConditionPanel panel;

	HighlightConditionDocumentListener(HighlightSettingsPanel.ConditionPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void changedUpdate(DocumentEvent documentEvent) {}

	@Override
	public final void insertUpdate(DocumentEvent documentEvent) {
		panel.validateRegex();
	}

	@Override
	public final void removeUpdate(DocumentEvent documentEvent) {
		panel.validateRegex();
	}
}
