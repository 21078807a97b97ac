/*
 * Refreshes the global throttle panel on every document event, including attribute changes, so
 * refresh runs after each edit of the watched text.
 */
package com.solsavo.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ThrottleDocumentListener implements DocumentListener {

	private ThrottleSettingsPanel panel;
	private GlobalThrottlePanel throttleModel;

	ThrottleDocumentListener(GlobalThrottlePanel throttleModel, ThrottleSettingsPanel panel) {
		this.throttleModel = throttleModel;
		this.panel = panel;
	}

	@Override
	public final void changedUpdate(DocumentEvent documentEvent) {
		throttleModel.refresh();
	}

	@Override
	public final void insertUpdate(DocumentEvent documentEvent) {
		throttleModel.refresh();
	}

	@Override
	public final void removeUpdate(DocumentEvent documentEvent) {
		throttleModel.refresh();
	}
}
