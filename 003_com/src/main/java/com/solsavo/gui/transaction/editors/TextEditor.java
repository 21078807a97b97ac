/*
 * Generic text editor offered for every transaction and side at priority 0. It decodes the body
 * bytes with ContentTypeUtils.decodeText and the side's headers, then passes that text and the
 * media type taken from the same headers to the parent's createTextViewer.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.viewers.gen.TextViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import org.eclipse.jdt.annotation.NonNull;

public final class TextEditor extends TextViewer
{
	public TextEditor() {
		super(true);
	}
	
	@Override
	public final String getTitle() {
		return "Text";
	}
	
	@Override
	public final boolean canEdit(final @NonNull TransactionRecord recordedTransaction, @NonNull final TransactionSide transactionSide) {
		return true;
	}
	
	@Override
	public final int getPriority() {
		return 0;
	}
	
	@Override
	protected final TransactionViewer2 createViewer(final @NonNull TransactionRecord recordedTransaction, @NonNull final TransactionSide transactionSide) {
		final Fields headers = recordedTransaction.getHeaders(transactionSide);
		final byte[] body;
		final String s;
		// A missing body gives an empty string rather than no viewer, so the editor still opens
		// when there is no content.
		if ((body = this.getBody(recordedTransaction, transactionSide)) != null) {
			s = ContentTypeUtils.decodeText(headers, body);
		} else {
			s = "";
		}
		return this.createTextViewer(recordedTransaction, transactionSide, s, ContentTypeUtils.getMediaType(headers));
	}
}
