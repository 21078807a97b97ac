/*
 * Holds the transaction array shared by tree-table viewers and builds the scroll pane that shows
 * their tree table. setTransactions stores the array and clear sets it back to null, so subclasses
 * read the field after calling the super method. createTablePane styles the table, expands the
 * tree's first level, hides the root, attaches the double-click and popup mouse listeners, and
 * tags the scroll pane with this viewer.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.ContentView;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.gui.utils.TreeExpansionUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;

import java.awt.Dimension;
import java.util.EnumSet;

import javax.swing.JScrollPane;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class GeneralTransactionViewer implements ContentView {
	/**
	 * Null until setTransactions is called and again after clear, so any reader must handle both
	 * states.
	 */
	public @NonNull ModelNode2 @Nullable [] transactions;

	@Override
	public void setTransactions(final @NonNull ModelNode2 @NonNull [] transactions) {
		this.transactions = transactions;
	}

	@Override
	public void clear() {
		this.transactions = null;
	}

	protected final @NonNull JScrollPane createTablePane(final JTreeTable table) {
		EnumSet<TableUtils.TableOptions> tableOptions = EnumSet.of(TableUtils.TableOptions.CustomFont, TableUtils.TableOptions.ContentTextSize);
		TableUtils.applyTableStyle(table, tableOptions);
		TreeExpansionUtils.expandFirstLevel(table.getTree());
		// With the root hidden, the root handles keep expand controls on the top-level nodes.
		table.getTree().setRootVisible(false);
		table.getTree().setShowsRootHandles(true);
		table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setShowVerticalLines(false);
		// Leaves a 20-pixel horizontal gap between cells and no vertical gap.
		table.setIntercellSpacing(new Dimension(20, 0));
		table.addMouseListener(new CellDoubleClickListener(1, 0));
		table.addMouseListener(new PopupMouseListener(this));

		JScrollPane jScrollPane = new JScrollPane(table);
		UIUtils.makeScrollPaneTransparent(jScrollPane);
		// lets the scroll pane's owner viewer be looked up from the component
		jScrollPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
		return jScrollPane;
	}
}
