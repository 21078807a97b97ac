/*
 * Sends every document change, whether insert, remove or attribute change, to one ExpiringTask by
 * calling its run method, so all text edits go through that single task.
 */
package com.solsavo.gui.helper;

import com.xk72.util.ExpiringTask;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentUpdateListener implements DocumentListener {
	private ExpiringTask limiter;

	DocumentUpdateListener(final ExpiringTask t) {
		limiter = t;
	}

	@Override
	public final void changedUpdate(final DocumentEvent documentevent) {
		limiter.run();
	}

	@Override
	public final void insertUpdate(final DocumentEvent documentevent) {
		limiter.run();
	}

	@Override
	public final void removeUpdate(final DocumentEvent documentevent) {
		limiter.run();
	}
}
