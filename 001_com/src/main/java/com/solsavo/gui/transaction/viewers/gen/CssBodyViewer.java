/*
 * Offers a CSS tab for a side that has a body and whose formatHeaders result is exactly text/css,
 * and shows that body reformatted by CSSBeautifier with tab indentation, through the inherited
 * createView.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import io.beautifier.css.CSSBeautifier;
import io.beautifier.css.CSSOptions;

import org.eclipse.jdt.annotation.NonNull;

public class CssBodyViewer extends AbstractFieldsViewer {
	public CssBodyViewer() {
		this(false);
	}

	/**
	 * Lets subclasses pass the includeView flag to AbstractFieldsViewer; the public constructor
	 * passes false.
	 */
	protected CssBodyViewer(boolean includeView) {
		super(includeView);
	}

	@Override
	public final ViewerContentType getContentType() {
		return ViewerContentType.CSS;
	}

	@Override
	public final String getTitle() {
		return "CSS";
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord ct,
			@NonNull TransactionSide ts) {
		String contentType;
		// Uses plain equals, so any other string, including one with extra parameters or different
		// letter case, does not match.
		return ((contentType = AbstractTransactionViewer
				.formatHeaders(ct, ts)) != null) && contentType.equals("text/css") && hasBody(ct, ts);
	}

	@SuppressWarnings("boxing")
	@Override
	protected final ViewerContent createViewer(
			@NonNull TransactionRecord ct,
			@NonNull TransactionSide ts) {
		String s;
		// When formatBody yields null, no beautifier runs and no viewer is built.
		if ((s = formatBody(ct, ts)) != null) {
			final CSSOptions opts = CSSBeautifier.options()
					.indent_with_tabs(true).build();
			final String css = CSSBeautifier.beautify(s, opts);
			return createView(ct, ts, css, "text/css");
		} else {
			return null;
		}
	}
}
