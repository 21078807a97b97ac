/*
 * Offers a JavaScript tab for bodies whose Content-Type counts as JavaScript. The body text is
 * passed through JavaScriptFormatter.beautify2 before it is shown, and the view is labeled
 * text/javascript.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.util.format.JavaScriptFormatter;

import org.eclipse.jdt.annotation.NonNull;

public class JavaScriptViewer extends AbstractFieldsViewer {

	public JavaScriptViewer() {
		this(false);
	}

	/**
	 * The flag goes straight to AbstractFieldsViewer. The public constructor always passes false.
	 */
	protected JavaScriptViewer(boolean response2) {
		super(response2);
	}

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.JAVASCRIPT;
	}

	@Override
	public final String getTitle() {
		return "JavaScript";
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		// Only JavaScript content types (ContentTypeUtils counts JSON among them) with a body.
		return ContentTypeUtils.isJavaScript(formatHeaders(exchange, side)) && hasBody(exchange, side);
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		String text;

		// No view is built when the body cannot be formatted as text.
		if ((text = formatBody(exchange, side)) != null) {
			return createView(exchange, side, JavaScriptFormatter.beautify2(text), "text/javascript");
		}

		return null;
	}

}
