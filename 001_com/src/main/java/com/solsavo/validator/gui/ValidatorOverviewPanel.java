/*
 * Validation tab of the transaction view: a GeneralPanel over a details panel whose tree opens its
 * top level after each model change, with table double-clicks handled by
 * MessageDoubleClickListener. findMessageRange maps a validator message's line and column to a
 * range in the response body by walking lines with endOfLineAfter. It returns that range as a
 * SearchHit with flag 8, which showFindResult routes to the response tab.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.general.GeneralPanel;
import com.solsavo.gui.transaction.general.TransactionDetails;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidatedTransaction;
import com.solsavo.validator.ValidatorMessage;

import org.eclipse.jdt.annotation.NonNull;

public final class ValidatorOverviewPanel extends GeneralPanel {
	/**
	 * Order matters at ties: "\r\n" and "\r" match at the same index, and only a strictly earlier
	 * match replaces one already found, so "\r\n" is kept and both characters are skipped; with
	 * "\r" first, its "\n" would start an extra empty line.
	 */
	private static final String[] lineSeparators = { "\n", "\r\n", "\r" };

	public ValidatorOverviewPanel(TransactionDetails transactionDetails, SelectionListener listener) {
		super("Overview", transactionDetails);
		CellDoubleClickListener.reattachListeners(this.table);
		this.table.addMouseListener(new MessageDoubleClickListener(this, listener));
	}

	@Override
	public final void setModels(final @NonNull ModelNode2 @NonNull [] transactions) {
		super.setModels(transactions);
		TreeExpansions.expandTopLevel(table.getTree());
	}

	@Override
	public final @NonNull String getTitle() {
		return "Validation";
	}

	static SearchHit findMessageRange(ValidatedTransaction transaction, ValidatorMessage message) {
		// The decoded body when its content encoding can be undone, else the raw body; a
		// transaction without a response body reads as empty.
		String body = transaction.getTransaction().getResponseBodyString();
		if(body == null)
			body = "";
		// Lines are 1-based, and a missing line gives 0, which leaves the loop idle and selects
		// the first line. The column is added to the line start as a 0-based offset, and -1 marks
		// that there is none.
		int line = (message.getLine() != null) ? message.getLine() : 0;
		int column = (message.getColumn() != null) ? message.getColumn() : -1;

		// advance to the start of the requested line
		int offset1 = 0;
		int currentLine = 1;
		int offset2 = endOfLineAfter(body, lineSeparators, offset1);

		// Each pass moves offset1 to the start of the next line; it stops at the requested line or
		// when no separator is left, because offset2 is then -1.
		while(line > currentLine && offset2 != -1) {
			offset1 = offset2;
			offset2 = endOfLineAfter(body, lineSeparators, offset1);
			currentLine++;
		}

		// The body has fewer lines than requested, so an empty range at 0 is returned.
		if(line > currentLine)
			return new SearchHit(transaction, 8, 0, 0, body);

		if(column != -1) {
			if(offset1 + column < body.length())
				return new SearchHit(transaction, 8, offset1 + column, offset1 + column + 1, body);
			return new SearchHit(transaction, 8, offset1, offset1 + 1, body);
		}

		// Without a column the whole line is selected, separator included, or up to the body end
		// on the last line.
		offset2 = endOfLineAfter(body, lineSeparators, offset1);

		if(offset2 != -1)
			return new SearchHit(transaction, 8, offset1, offset2, body);

		return new SearchHit(transaction, 8, offset1, body.length(), body);
	}

	// Offset just past the nearest line separator at or after offset, or -1 if there is none.
	private static int endOfLineAfter(String body, String[] lineSeparators, int offset) {
		int offset2 = -1;
		String matchingSeparator = null;
		for(String lineSeparator : lineSeparators) {
			int thisOffset2 = body.indexOf(lineSeparator, offset);
			if(thisOffset2 != -1 && (offset2 == -1 || thisOffset2 < offset2)) {
				offset2 = thisOffset2;
				matchingSeparator = lineSeparator;
			}
		}
		// With no match offset2 stays -1 and nothing is added, so -1 is returned.
		offset2 += (matchingSeparator != null) ? matchingSeparator.length() : 0;
		return offset2;
	}
}
