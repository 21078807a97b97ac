package com.solsavo.gui.transaction.editors2;

import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Base class for transaction editors that are simple text areas.
 *
 */
public abstract class TextEditorBase extends ViewerBase
{
	/** Whether the text has been changed. */
	private boolean dirty;

	/**
	 * Builds a transaction viewer.
	 *
	 * @see ViewerBase
	 */
	public TextEditorBase(@NonNull TransactionRecord transaction, TransactionSide kind)
	{
		super(transaction, kind);
	}

	/**
	 * Returns the text component which has been created. Used to get the current
	 * value so it can be saved.
	 */
	protected abstract JTextComponent getTextComponent();

	/** Returns the actual text from the existing text area. */
	public final String getComponentText()
	{
		// Reads the live component text, which can differ from the stored value returned by
		// getText.
		return this.getTextComponent().getText();
	}

	/**
	 * Once set, the flag is never cleared in this class, so it reports any change made since
	 * construction.
	 */
	public final boolean isDirty()
	{
		return this.dirty;
	}

	/**
	 * Called by subclass implementations to indicate that the text has been
	 * changed, and to set the accompanying flag.
	 */
	protected final void markDirty()
	{
		this.dirty = true;
	}

	@Override
	public final boolean requestFocus()
	{
		// Focus goes to the text component itself, which for some subclasses sits inside a wrapper
		// such as a scroll pane.
		return this.getTextComponent().requestFocusInWindow();
	}
}
