/*
 * A TransactionProxyListener whose current session is always the Session2 given at construction.
 */
package com.solsavo.model;

public final class SourceBackedModel extends TransactionProxyListener {

	private final Session2 source;

	public SourceBackedModel(Session2 source) {
		this.source = source;
	}

	@Override
	protected final Session2 currentSession() {
		return source;
	}

}
