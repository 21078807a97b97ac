package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Simple transaction viewer that just displays a pre-configured component.
 *
 */
public class ComponentViewer extends ViewerBase
{
	/** The component for display. */
	private final @NonNull JComponent component;

	/** Component that is displayed above the viewer. */
	private final @Nullable JComponent leftComponent;

	/** Component that is displayed below the viewer; the table header for tables. */
	private final @Nullable JComponent tableHeader;

	/** Component that is displayed beside the viewer. */
	private @Nullable JComponent sideComponent;

	/** Component that is displayed after the viewer. */
	private @Nullable JComponent trailingComponent;

	/**
	 * Builds a transaction viewer.
	 *
	 * @see ViewerBase
	 * @param component The content for display.
	 */
	public ComponentViewer(@NonNull TransactionRecord transaction, TransactionSide kind, @NonNull JComponent component)
	{
		super(transaction, kind);

		this.component = component;

		// This final field is only ever assigned null, so getTopComponent always returns null.
		this.leftComponent = null;

		// For a JTable the header is taken from the table. Any other component has no header, and
		// this stays null.
		this.tableHeader = component instanceof JTable ? ((JTable) component).getTableHeader() : null;
	}

	@Override
	public final @NonNull JComponent createComponent()
	{
		return this.component;
	}

	@Override
	public final @Nullable JComponent getTopComponent()
	{
		return this.leftComponent;
	}

	/**
	 * Returns the table header for tables, otherwise null.
	 */
	@Override
	public final @Nullable JComponent getBottomComponent()
	{
		return this.tableHeader;
	}

	@Override
	public final @Nullable JComponent getSideComponent()
	{
		return this.sideComponent;
	}

	@Override
	public final @Nullable JComponent getExtraComponent()
	{
		return this.trailingComponent;
	}

	@Override
	public void bindSearch(@NonNull SearchHit hit)
	{
		// The default is to do nothing, subclasses may override
	}

	/**
	 * Returns this so the call can be chained after construction. A null argument clears the
	 * trailing component.
	 */
	public final ComponentViewer setTrailingComponent(JComponent component)
	{
		this.trailingComponent = component;
		return this;
	}
}
