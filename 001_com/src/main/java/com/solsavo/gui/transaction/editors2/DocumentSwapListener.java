/*
 * Keeps a document listener attached across document swaps. When registered for the "document"
 * property, it moves the listener from the old document to the new one, so later edits still reach
 * it.
 */
package com.solsavo.gui.transaction.editors2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

final class DocumentSwapListener implements PropertyChangeListener
{
	private DocumentListener listener;
	private SyntaxTextViewer  owner;

	DocumentSwapListener(SyntaxTextViewer owner, DocumentListener listener)
	{
		this.owner = owner;
		this.listener = listener;
	}

	/**
	 * Both values are cast to Document and used directly, so the event must carry a non-null old
	 * and new document.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		((Document) event.getOldValue()).removeDocumentListener(this.listener);
		((Document) event.getNewValue()).addDocumentListener(this.listener);
	}
}
