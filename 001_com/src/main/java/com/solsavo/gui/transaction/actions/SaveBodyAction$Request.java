package com.solsavo.gui.transaction.actions;

import com.solsavo.model.RecordedExchange;

import java.io.IOException;

/**
 * Save action for the request body, decoded before writing.
 */
public class SaveBodyAction$Request extends SaveBodyAction {
	public SaveBodyAction$Request(RecordedExchange transaction) {
		super("Save Request…", transaction);
	}

	protected byte[] getBody() throws IOException {
		return transaction.getDecodedRequestBody();
	}
}
