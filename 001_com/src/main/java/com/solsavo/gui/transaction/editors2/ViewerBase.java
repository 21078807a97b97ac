package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Base class for a transaction viewer.
 *
 */
public abstract class ViewerBase implements ViewerContent
{
	/** The transaction being viewed. */
	private final @NonNull TransactionRecord transaction;

	/** The side of the transaction being shown. */
	private final @NonNull TransactionSide side;

	/** The text stored for this viewer. */
	private String text;

	/**
	 * Builds a viewer.
	 *
	 * @param transaction The transaction to view.
	 * @param side    The side of the transaction to look at.
	 */
	public ViewerBase(@NonNull TransactionRecord transaction, @NonNull TransactionSide side)
	{
		this.transaction = transaction;
		this.side = side;
	}

	@Override
	public final @NonNull TransactionRecord getTransaction()
	{
		return this.transaction;
	}

	@Override
	public final @NonNull TransactionSide getSide()
	{
		return this.side;
	}

	/**
	 * Returns the last value passed to setText, or null if none was set; it is not read from any
	 * displayed component.
	 */
	@Override
	public final String getText()
	{
		return this.text;
	}

	/**
	 * Only stores the value; the displayed component is not updated by this call.
	 */
	@Override
	public final void setText(String text)
	{
		this.text = text;
	}
}
