/*
 * Editable body text view built on JavaScriptViewer, with true passed to its constructor. It is
 * offered for every transaction, and a null formatted body becomes an empty string.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.viewers.gen.JavaScriptViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public final class TextViewEditor extends JavaScriptViewer {
	
	//--[ Constructors/Destructor ]-----------------------------------------------------------------------------
	
	public TextViewEditor() {
		super(true);
	}
	
	@Override
	protected final boolean hasBody(final TransactionRecord transaction, @NonNull final TransactionSide side) {
		// Always true, so the tab is offered even without a body.
		return true;
	}

	@Override
	protected final String formatBody(final TransactionRecord transaction, @NonNull final TransactionSide side) {
		final String s = super.formatBody(transaction, side);
		// A null body becomes "", so the editor opens blank.
		return (s==null) ? "" : s;
	}

}
