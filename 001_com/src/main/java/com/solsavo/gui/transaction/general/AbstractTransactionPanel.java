/*
 * Base class for transaction panes. It holds the current array of model nodes and builds a styled,
 * scrollable tree table for subclasses through createTreePane. setModels stores the array, and
 * clear drops it back to null.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.TransactionPane;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;

import java.awt.Dimension;
import java.util.EnumSet;

import javax.swing.JScrollPane;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractTransactionPanel implements TransactionPane {
	/**
	 * Null until setModels runs and again after clear, so readers must check it first; it keeps
	 * the caller's array reference as given.
	 */
	public @NonNull ModelNode2 @Nullable [] entries;

	protected final @NonNull JScrollPane createTreePane(final @NonNull JTreeTable table) {
		// add style
		TableUtils.applyTableStyle(table, EnumSet.of(TableOptions.CustomFont, TableOptions.ContentTextSize));
		TreeExpansions.expandTopLevel(table.getTree());
		// With the root hidden, root handles stay on so the top-level nodes can still be expanded
		// and collapsed.
		table.getTree().setRootVisible(false);
		table.getTree().setShowsRootHandles(true);
		table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setShowVerticalLines(false);
		// Adds 20 pixels of horizontal gap between cells and no vertical gap.
		table.setIntercellSpacing(new Dimension(20, 0));
		table.addMouseListener(new CellDoubleClickListener(1, 0));
		// The listener receives this panel so its menu can act on the owning pane.
		table.addMouseListener(new ContextMenuListener(this));
		JScrollPane scrollPane = new JScrollPane(table);
		UIUtils.makeScrollPaneTransparent(scrollPane);
		// lets the viewer find the owning panel from its scroll pane
		scrollPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
		return scrollPane;
	}

	@Override
	public void setModels(final @NonNull ModelNode2 @NonNull [] models) {
		this.entries = models;
	}

	@Override
	public void clear() {
		this.entries = null;
	}

}
