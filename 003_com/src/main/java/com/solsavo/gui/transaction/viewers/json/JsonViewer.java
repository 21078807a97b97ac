/*
 * Viewer named "JSON" that decodes the raw body of a transaction side with the charset from its
 * headers and builds the tree table from that text.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import org.eclipse.jdt.annotation.NonNull;

public class JsonViewer extends AbstractJSONTreeViewer {

	@Override
    public final String getViewerName()
	{
		return "JSON";
	}

	@Override
	protected final TransactionViewer2 buildContent( @NonNull TransactionRecord transaction, @NonNull TransactionSide transactionSide ) {
		Fields fields = transaction.getHeaders(transactionSide);
    	byte[] body = getRawBody(transaction, transactionSide);
		// Missing headers or a missing body give empty text instead of a decode call.
		String s = fields != null && body != null ? ContentTypeUtils.detectCharset(fields, body) : "";
		return createContent(transaction, transactionSide, s);
	}
}
