/*
 * Shows the body of either side as a JSON tree. The body is decoded with a charset sniffed from
 * the headers and the bytes, then passed to createErrorViewer, which parses it and builds the tree
 * table.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import org.eclipse.jdt.annotation.NonNull;

public class JSONViewer extends AbstractJSONTreeViewer {

	@Override
	public final String getTitle() {
		return "JSON";
	}

	@Override
	protected final TreeTableViewer createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		Fields headers;
		byte[] body;

		headers = exchange.getHeaders(side);
		body = readBody(exchange, side);

		// When the headers or the body are missing, empty text takes the same createErrorViewer
		// path instead of returning null.
		if (headers != null && body != null) {
			return createErrorViewer(exchange, side, ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(headers, body), body));
		} else {
			return createErrorViewer(exchange, side, "");
		}
	}

}
