/*
 * Renders the overview of a comparison as two tree tables in a horizontal split. The first
 * transaction goes on the left, and the one stored under its "Transaction.Diff" attribute goes on
 * the right. setTransactions fills both tree models and builds paired diff models from them with
 * DiffTreeTableModel.create. It then wraps each model in a table whose columns are auto-sized on
 * every layout pass. Scrolling of the two panes is synchronized and tree expansion is linked, so
 * both sides move together while browsing; clear refreshes both tree models.
 */
package com.solsavo.gui.transaction.diff.viewers;

import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.DiffTreeTableModel;
import com.solsavo.gui.transaction.general.GeneralTransactionViewer;
import com.solsavo.gui.transaction.general.TransactionTreeBase;
import com.solsavo.gui.utils.ScrollPaneSynchronizer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TreeExpansionUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public class DiffGeneralPanel extends GeneralTransactionViewer {
    private final TransactionTreeBase requestTreeModel;
    private final TransactionTreeBase responseTreeModel;
    /**
     * Created once per panel; each setTransactions call replaces its left and right components
     * with new panes.
     */
    private final @NonNull JSplitPane splitPane;

    public DiffGeneralPanel(TransactionTreeBase requestTreeModel, TransactionTreeBase responseTreeModel) {
	super();

	this.requestTreeModel = requestTreeModel;
	this.responseTreeModel = responseTreeModel;

	splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	// A resize weight of 0.5 gives extra width to both sides equally.
	splitPane.setResizeWeight(0.5D);
	// Registers this panel on the split pane as a client property, so it can be read back from the
	// component through getClientProperty with the same key.
	splitPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
    }

    @Override
    public @NonNull JComponent getComponent() {
	return splitPane;
    }

    @Override
    public @NonNull String getTitle() {
	return "Overview";
    }

    @Override
    public void setTransactions(@NonNull ModelNode2[] transactions) {
	super.setTransactions(transactions);
	// the transaction to compare against is attached to the first one
	TransactionRecord source = (TransactionRecord) transactions[0];
	TransactionRecord target = (TransactionRecord) source.getAttribute("Transaction.Diff");

	requestTreeModel.setTransactions(new ModelNode2[]{source});
	responseTreeModel.setTransactions(new ModelNode2[]{target});

	// create takes both tree table models together and returns a pair: element 0 backs the left
	// table and element 1 the right.
	DiffTreeTableModel[] treeTableModels = DiffTreeTableModel.create(requestTreeModel
	  .getTreeTableModel(), responseTreeModel.getTreeTableModel());

	@SuppressWarnings("serial")
	DiffJTreeTable requestTreeTable = new DiffJTreeTable(treeTableModels[0]) {
	    @Override
	    public void doLayout() {
		// Columns are sized to their current content before the superclass lays them out, so each
		// layout pass uses the fresh widths.
		TableUtils.autoSizeColumns(this);
		super.doLayout();
	    }
	};

	JScrollPane requestPane = createTablePane(requestTreeTable);
	requestTreeTable.prepareStyle();

	@SuppressWarnings("serial")
	DiffJTreeTable responseTreeTable = new DiffJTreeTable(treeTableModels[1]) {
	    @Override
	    public void doLayout() {
		// Same sizing as the left table, so both sides fit their own content.
		TableUtils.autoSizeColumns(this);
		super.doLayout();
	    }
	};

	JScrollPane responsePane = createTablePane(responseTreeTable);
	responseTreeTable.prepareStyle();

	// Scrolling one pane moves the other, keeping corresponding rows level.
	ScrollPaneSynchronizer.synchronize(requestPane, responsePane);
	TreeExpansionUtils.linkExpansion(requestTreeTable.getTree(),
	  responseTreeTable.getTree(), true);

	splitPane.setLeftComponent(requestPane);
	splitPane.setRightComponent(responsePane);
    }

    @Override
    public void clear() {
	super.clear();
	requestTreeModel.refresh();
	responseTreeModel.refresh();
    }
}
