/*
 * Editable body text view built on HtmlBodyViewer, with true passed to its constructor. It offers
 * the tab for every transaction and shows an empty string wherever the parent formats no body.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.viewers.gen.HtmlBodyViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public final class TextBodyEditor extends HtmlBodyViewer {
	
	//--[ Constructors/Destructor ]-----------------------------------------------------------------------------
	
	public TextBodyEditor() {
		super(true);
	}

	//--[ HtmlBodyViewer implementation ]-----------------------------------------------------------------------
	
	@Override
	protected final boolean hasBody(final TransactionRecord transaction, @NonNull final TransactionSide side) {
		// Always true, so the tab appears even when the transaction has no body.
		return true;
	}

	@Override
	protected final String formatBody(final TransactionRecord transaction, @NonNull final TransactionSide side) {
		final String s = super.formatBody(transaction, side);
		// A null body becomes "", so the text area starts empty.
		return (s==null) ? "" : s;
	}

}
