/*
 * Offers a JSON tree for the X-JSON header value rather than the body. canView shows the tab only
 * when the header exists and its value, trimmed and with one pair of surrounding parentheses
 * removed, parses as JSON. createViewer builds the tree from that same stripped value.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONException;

public final class JSONHeaderViewer extends AbstractJSONTreeViewer {

	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		Fields headers;

		// The header is parsed here, so a malformed value hides the tab instead of producing a
		// failing view.
		if ((headers = exchange.getHeaders(side)) != null) {
			if (headers.getField("X-JSON") != null) {
				try {
					parseBody(stripComments(headers.getField("X-JSON")));
					return true;
				} catch (JSONException err) {
					return false;
				}
			}
		}

		return false;
	}

	@Override
	public final String getTitle() {
		return "JSON Header";
	}

	@Override
	public final int getTabIndex() {
		return 70;
	}

	/**
	 * None, so View As JSON does not add this tab: it shows only where canView finds an X-JSON header.
	 */
	@Override
	public final ViewerContentType getContentType() {
		return null;
	}

	// Trims the value and removes one pair of surrounding parentheses
	private static String stripComments(String text) {
		text = text.trim();

		if (text.startsWith("(") && text.endsWith(")")) {
			// Only one outer pair is removed: (x) becomes x, and ((x)) becomes (x).
			text = text.substring(1, text.length() - 1);
		}

		return text;
	}

	@Override
	protected final TreeTableViewer createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		Fields headers;

		if ((headers = exchange.getHeaders(side)) != null) {
			// The header value is stripped the same way as in canView, so the tree shows exactly
			// what passed that check.
			return createErrorViewer(exchange, side, stripComments(headers.getField("X-JSON")));
		} else {
			return null;
		}
	}

}
