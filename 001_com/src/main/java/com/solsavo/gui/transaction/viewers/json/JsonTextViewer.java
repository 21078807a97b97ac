/*
 * Shows a transaction side's formatted JSON body as text in a syntax viewer, passing the pretty
 * flag through unchanged; the no-argument constructor passes false.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.util.StringUtil;

import org.eclipse.jdt.annotation.NonNull;

public class JsonTextViewer extends JSONViewerBase {

	private final boolean pretty;

	public JsonTextViewer() {
		this(false);
	}

	public JsonTextViewer(boolean pretty) {
		super(com.solsavo.gui.transaction.editors2.SyntaxTextViewer.class);
		this.pretty = pretty;
	}

	@Override
	public final String getTitle() {
		return "JSON Text";
	}

	@Override
	public final Integer findMatch(@NonNull SearchHit pattern) {
		// Only flag values 2 and 8 give 0; any other search flags give null.
		if (pattern.getFlags() == 2 || pattern.getFlags() == 8) {
			return 0;
		} else {
			return null;
		}
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
		String json = this.formatBody(transaction, side);
		// The body is formatted, then its line endings are normalised; a null result yields no
		// viewer.
		if ((json = StringUtil.normalizeLineEndings(json)) != null) {
			return new com.solsavo.gui.transaction.editors2.SyntaxTextViewer(transaction, side, this.pretty, json, "text/json");
		} else {
			return null;
		}
	}
}
