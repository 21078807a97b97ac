/*
 * Offers XML bodies as editable text. createViewer hands the formatted body to a SyntaxTextViewer
 * with the type text/xml, and onDeselect writes the text back as the body only when the viewer
 * reports it dirty.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.transaction.editors2.SyntaxTextViewer;
import com.solsavo.gui.transaction.editors2.TextEditorBase;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.viewers.xml.AbstractXmlViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;


import org.eclipse.jdt.annotation.NonNull;

public final class XmlTextEditor extends AbstractXmlViewer2 {

	// -[ Constructors/Destructor ]--------------------------------------------------------------------------------------------

	public XmlTextEditor() {
		super(TextEditorBase.class);
	}

	@Override
	public final String getTitle() { return "XML Text"; }
	
	@Override
	protected final String formatBody(TransactionRecord transaction, @NonNull TransactionSide side) {
		var s = super.formatBody(transaction, side);
		// A null body becomes "", so the viewer always gets a string.
		return (s==null) ? "" : s;
	}
	
	@Override
	protected final ViewerContent createViewer(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
		var doc2 = formatBody(transaction, side);
		return new SyntaxTextViewer(transaction, side, true, doc2, "text/xml");
	}

	@Override
	public final boolean onDeselect(boolean silent, @NonNull ViewerContent viewer) {
		var vje = (TextEditorBase) viewer;
		// Unchanged text is not written back, so just viewing leaves the body as it was; the
		// method always returns true.
		if (vje.isDirty()) {
			var text = vje.getComponentText();
			setBodyText(vje.getTransaction(), vje.getSide(), text);
		}
		return true;
	}

}
