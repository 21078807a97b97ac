/*
 * Offers a plain text tab for any side whose body stream opens. createViewer decodes the body
 * bytes with a charset sniffed from the headers and the bytes.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jdt.annotation.NonNull;

public final class TextViewer extends AbstractFieldsViewer {

	public TextViewer() {
		super(false);
	}

	@Override
	public final String getTitle() {
		return "Text";
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		// A null stream means there is no body, so the tab is hidden. When opening or closing the
		// stream fails, the tab is still offered.
		try (InputStream in = openBodyStream(exchange, side)) {
			return in != null;
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public final int getTabIndex() {
		// A high tab index places this generic view after the more specific ones.
		return 90;
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		Fields headers;
		byte[] body;

		headers = exchange.getHeaders(side);

		if ((body = readBody(exchange, side)) != null) {
			// The text is decoded with the sniffed charset, but createView receives the charset
			// declared in the headers.
			return createView(exchange, side, ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(headers, body), body), ContentTypeUtils.getCharset(headers));
		} else {
			return null;
		}
	}

}
