package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.Dirtyable;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Transaction viewer based on a {@link JTreeTable}.
 *
 */
public class TreeTableViewer extends ViewerBase
{
	private final @NonNull JTreeTable treeTable;

	/**
	 * Builds a transaction viewer.
	 *
	 * @see ViewerBase
	 * @param treeTable The content for display.
	 */
	public TreeTableViewer(@NonNull TransactionRecord transaction, TransactionSide kind, @NonNull JTreeTable treeTable)
	{
		super(transaction, kind);

		this.treeTable = treeTable;
	}

	/**
	 * @see com.solsavo.gui.transaction.viewers.lib.ViewerContent#createComponent()
	 */
	@Override
	public final @NonNull JComponent createComponent()
	{
		return this.treeTable;
	}

	/**
	 * Does nothing; search hits are not shown in the tree table.
	 */
	@Override
	public final void bindSearch(@NonNull SearchHit hit)
	{
	}

	/**
	 * Returns true if the tree table's model reports unsaved changes.
	 */
	public final boolean isDirty()
	{
		// Models that do not implement Dirtyable cannot report edits, so the table is
		// treated as unchanged.
		if(this.treeTable.getModel() instanceof Dirtyable)
			return ((Dirtyable)this.treeTable.getModel()).isDirty();

		return false;
	}

	/**
	 * Returns the underlying component.
	 *
	 * @return The tree table being displayed.
	 */
	public final JTreeTable getTreeTable()
	{
		// This is the same instance that createComponent returns, with no wrapper around it.
		return this.treeTable;
	}
}
