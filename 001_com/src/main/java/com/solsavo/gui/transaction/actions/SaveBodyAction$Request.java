package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;

import java.io.IOException;

/**
 * Save action for the request body, decoded before writing.
 */
public class SaveBodyAction$Request extends SaveBodyAction {
	public SaveBodyAction$Request(TransactionRecord transaction) {
		super("Save Request…", transaction);
	}

	protected byte[] getBody() throws IOException {
		return transaction.getDecodedRequestBody();
	}
}
