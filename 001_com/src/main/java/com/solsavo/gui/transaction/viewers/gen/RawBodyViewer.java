/*
 * Shows a side's headers and body together as one plain-text view, offered when either of them
 * exists.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import org.eclipse.jdt.annotation.NonNull;

public final class RawBodyViewer extends AbstractFieldsViewer {
	public RawBodyViewer() {
		super(false);
	}

	@Override
	public final String getTitle() {
		return "Raw";
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord ct,
			@NonNull TransactionSide ts) {
		return ct.getHeaders(ts) != null || readBody(ct, ts) != null;
	}

	@Override
	public final int getTabIndex() {
		return 0;
	}

	@Override
	protected final ViewerContent createViewer(
			@NonNull TransactionRecord ct,
			@NonNull TransactionSide ts) {
		StringBuffer sb = new StringBuffer();
		Fields h;
		if ((h = ct.getHeaders(ts)) != null) {
			// Headers come first, exactly as Fields.toString renders them; no separator is added
			// here before the body.
			sb.append(h.toString());
		}
		byte[] b;
		if ((b = readBody(ct, ts)) != null) {
			if (h != null) {
				// With headers present, the charset is sniffed from the headers and the bytes;
				// without headers, new String falls back to the platform default charset.
				sb.append(ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(h, b), b));
			} else {
				sb.append(new String(b));
			}
		}
		// Returns null when both parts are absent or empty.
		return sb.length() > 0 ? createView(ct, ts, sb.toString(), "text/plain") : null;
	}
}
