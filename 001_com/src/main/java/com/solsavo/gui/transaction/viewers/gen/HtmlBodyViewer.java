/*
 * Shows a transaction body as HTML when the formatted content type is exactly text/html and a body
 * exists. The markup is first run through the HTML beautifier with tab indentation, then handed to
 * the base class's createView.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import io.beautifier.html.HTMLBeautifier;

import org.eclipse.jdt.annotation.NonNull;

public class HtmlBodyViewer extends AbstractFieldsViewer
{
	public HtmlBodyViewer()
	{
		this(false);
	}

	protected HtmlBodyViewer(boolean wantsSearch)
	{
		super(wantsSearch);
	}

	@Override
	public final String getTitle()
	{
		return "HTML";
	}

	@Override
	public final ViewerContentType getContentType()
	{
		return ViewerContentType.HTML;
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		final String headers = formatHeaders(rtEntry, side);
		// The content type must equal "text/html" exactly, and hasBody must also hold, so a
		// missing or empty body makes this viewer unavailable.
		if (headers != null && headers.equals("text/html") && hasBody(rtEntry, side))
		{
			return true;
		}
		return false;
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{

		final String cooked = HTMLBeautifier.beautify(formatBody(rtEntry, side), HTMLBeautifier.options().indent_with_tabs(true).build());
		return createView(rtEntry, side, cooked, "text/html");
	}
}
