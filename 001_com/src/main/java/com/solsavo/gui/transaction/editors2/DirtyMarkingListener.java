/*
 * Marks its owner viewer dirty on any kind of document change. The flag only goes up here; nothing
 * in this listener clears it.
 */
package com.solsavo.gui.transaction.editors2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DirtyMarkingListener implements DocumentListener
{
	private SyntaxTextViewer owner;

	DirtyMarkingListener(SyntaxTextViewer owner)
	{
		this.owner = owner;
	}

	@Override
	public final void insertUpdate(DocumentEvent e)
	{
		this.owner.markDirty();
	}

	@Override
	public final void removeUpdate(DocumentEvent e)
	{
		this.owner.markDirty();
	}

	@Override
	public final void changedUpdate(DocumentEvent e)
	{
		// Attribute-only changes count too, so restyling the document also marks the viewer dirty.
		this.owner.markDirty();
	}
}
