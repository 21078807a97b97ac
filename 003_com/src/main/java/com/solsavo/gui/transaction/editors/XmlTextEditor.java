/*
 * XML text editor: shows the body as text in a SyntaxEditorPane with the text/xml type, and on
 * commit writes the pane's text back as the body only when the viewer reports a change.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.editors2.SyntaxEditorPane;
import com.solsavo.gui.transaction.editors2.TextComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.xml.XmlViewer3;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public final class XmlTextEditor extends XmlViewer3 {
	
	public XmlTextEditor() {
		super(TextComponentViewer.class);
	}
	
	@Override
	public final String getTitle() {
		return "XML Text";
	}
	
	@Override
	protected final String getBodyText(final TransactionRecord recordedTransaction, @NonNull final TransactionSide transactionSide) {
		final String s;
		// A null body from the parent becomes an empty string, so the pane always starts with a
		// string.
		if ((s = super.getBodyText(recordedTransaction, transactionSide)) == null) {
			return "";
		}
		return s;
	}
	
	@Override
	protected final TransactionViewer2 createViewer(@NonNull final TransactionRecord recordedTransaction, @NonNull final TransactionSide transactionSide) {
		final String xmlData = this.getBodyText(recordedTransaction, transactionSide);
		return new SyntaxEditorPane(recordedTransaction, transactionSide, true, xmlData,
				"text/xml");
	}
	
	@Override
	public final boolean commitChanges(final boolean b, final @NonNull TransactionViewer2 transactionViewer2) {
		final TextComponentViewer textComponentViewer;
		// The cast works only for viewers from createViewer, so SyntaxEditorPane must be a
		// TextComponentViewer; an unchanged viewer leaves the body as it is.
		if ((textComponentViewer = (TextComponentViewer)transactionViewer2).isChanged()) {
			final String text = textComponentViewer.getText2();
			this.setBodyText(textComponentViewer.getTransaction(), textComponentViewer.getSide(), text);
		}
		// Returns true whether or not anything changed.
		return true;
	}
}
