/*
 * Save action for a transaction's request body. getBody returns the decoded body, but falls back
 * to the raw stored bytes when decoding fails with a content-encoding error or an unsupported
 * encoding. Either way something can still be saved.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.lib.CompressionUtils$ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils$UnsupportedContentEncodingException;

public class SaveBodyAction$Request extends SaveBodyAction {
	public SaveBodyAction$Request(final TransactionRecord transaction) { super("Save Request…", transaction); }

	@Override protected byte[] getBody() {
		try {
			return transaction.getDecodedRequestBody();
		} catch (final CompressionUtils$ContentEncodingException e) {
			return transaction.getRawRequestBody();
		} catch (final CompressionUtils$UnsupportedContentEncodingException e2) {
			return transaction.getRawRequestBody();
		}
	}
}
