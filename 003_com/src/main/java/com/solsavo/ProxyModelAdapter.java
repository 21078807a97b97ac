/*
 * Supplies the ProxyManager's current recordingSession as the session used by
 * TransactionProxyListener.
 */
package com.solsavo;

import com.solsavo.model.TransactionProxyListener;
import com.solsavo.model.Session2;

import java.util.Objects;

final class ProxyModelAdapter extends TransactionProxyListener {
	private ProxyManager controller;

	ProxyModelAdapter(ProxyManager controller) {
		this.controller = Objects.requireNonNull(controller);
	}

	@Override
	protected final Session2 currentSession() {
		// The field is read on every call, so a replaced session is picked up.
		return this.controller.recordingSession;
	}
}
