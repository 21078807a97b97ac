/*
 * Shows one titled tree-table view of a TransactionTreeBase model inside a styled scroll pane. The
 * constructor builds the table from the model's tree-table model, removes its header and wraps it
 * with createTablePane. setTransactions and clear first update the inherited field and then pass
 * the change on to the model.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.utils.UIUtils;
import com.solsavo.gui.utils.UIUtils$TreeOptions;
import com.solsavo.model.ModelNode2;

import java.util.EnumSet;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.eclipse.jdt.annotation.NonNull;

public class GeneralTreeTablePanel extends GeneralTransactionViewer {

	private final TransactionTreeBase panelModel;
	private final @NonNull String title;
	public GeneralPanel$1 treeTable;
	private final @NonNull JScrollPane scrollPane;

	public GeneralTreeTablePanel(final @NonNull String title, final TransactionTreeBase transactionTreeModel) {
		this.title = title;
		this.panelModel = transactionTreeModel;
		treeTable = new GeneralPanel$1(this, transactionTreeModel.getTreeTableModel());
		// A null header leaves the scroll pane with no column headings, so only the tree rows
		// appear.
		treeTable.setTableHeader(null);

		scrollPane = createTablePane(treeTable);
		UIUtils.setupTreeTable(treeTable, EnumSet.of(
			UIUtils.TreeOptions.CustomFont,
			UIUtils.TreeOptions.ContentTextSize));
	}

	@Override
	public @NonNull String getTitle() {
		return title;
	}

	@Override
	public final @NonNull JComponent getComponent() {
		return scrollPane;
	}

	@Override
	public void setTransactions(@NonNull ModelNode2 @NonNull [] transactions) {
		super.setTransactions(transactions);
		// Passes the stored field, which holds the same array as the argument once the super call
		// returns.
		panelModel.setTransactions(this.transactions);
	}

	@Override
	public final void clear() {
		super.clear();
		panelModel.refresh();
	}
}
