/*
 * Save action for a transaction's response body. getBody returns the decoded body, but falls back
 * to the raw stored bytes when decoding fails with a content-encoding error or an unsupported
 * encoding. Either way the response can still be saved.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.lib.CompressionUtils$ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils$UnsupportedContentEncodingException;

public class SaveBodyAction$Response extends SaveBodyAction {
	public SaveBodyAction$Response(final TransactionRecord transaction) { super("Save Response…", transaction); }

	@Override protected byte[] getBody() {
		try {
			return transaction.getDecodedResponseBody();
		} catch (final CompressionUtils$ContentEncodingException e) {
			return transaction.getRawResponseBody();
		} catch (final CompressionUtils$UnsupportedContentEncodingException e2) {
			return transaction.getRawResponseBody();
		}
	}
}
