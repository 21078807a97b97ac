package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;

import java.io.IOException;

/**
 * Save action for the response body, decoded before writing.
 */
public class SaveBodyAction$Response extends SaveBodyAction {
	public SaveBodyAction$Response(TransactionRecord transaction) {
		super("Save Response…", transaction);
	}

	protected byte[] getBody() throws IOException {
		return transaction.getDecodedResponseBody();
	}
}
