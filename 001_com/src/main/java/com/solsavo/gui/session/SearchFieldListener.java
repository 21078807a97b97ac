/*
 * Asks the frame to rerun its structure filter on every change to the search field's document,
 * whether text is inserted or removed or attributes change.
 */
package com.solsavo.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchFieldListener implements DocumentListener {
	private AbstractSessionFrame frame;
	
	SearchFieldListener(AbstractSessionFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void changedUpdate(DocumentEvent e) {
		this.frame.triggerStructureFilter();
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		this.frame.triggerStructureFilter();
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		this.frame.triggerStructureFilter();
	}
}
