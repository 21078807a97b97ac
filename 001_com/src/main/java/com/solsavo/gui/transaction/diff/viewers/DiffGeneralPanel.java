/*
 * Overview tab of the transaction diff, showing two tree tables side by side. setModels takes the
 * first record and the one stored on it under "Transaction.Diff", and loads each into its
 * TransactionDetails. It diffs the two resulting models into a pair of DiffTreeTableModel objects
 * and builds fresh left and right tables whose scrolling and tree expansion follow each other.
 */
package com.solsavo.gui.transaction.diff.viewers;

import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.DiffTreeTableModel;
import com.solsavo.gui.transaction.general.AbstractTransactionPanel;
import com.solsavo.gui.transaction.general.TransactionDetails;
import com.solsavo.gui.utils.ScrollPaneSynchronizer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public class DiffGeneralPanel extends AbstractTransactionPanel {
    /**
     * Despite their names, requestSide shows the first transaction and responseSide the second.
     */
    private final TransactionDetails requestSide, responseSide;
    private final @NonNull JSplitPane splitPane;

    public DiffGeneralPanel(final TransactionDetails requestSide, final TransactionDetails responseSide) {
        this.requestSide = requestSide;
        this.responseSide = responseSide;
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setResizeWeight(0.5);
        // Stores this panel on the component under that key, so code holding only the split pane
        // can fetch the panel with getClientProperty.
        splitPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return splitPane;
    }

    @Override
    public final @NonNull String getTitle() {
        return "Overview";
    }

    @Override
    public final void setModels(final @NonNull ModelNode2 @NonNull [] modelNodes) {
        super.setModels(modelNodes);

        final TransactionRecord transaction1 = (TransactionRecord) modelNodes[0];
        final TransactionRecord transaction2 = (TransactionRecord) transaction1.getProperty("Transaction.Diff");

        requestSide.setTransactions(new ModelNode2[]{ transaction1 });
        responseSide.setTransactions(new ModelNode2[]{ transaction2 });

        // Index 0 feeds the left table and index 1 the right.
        final DiffTreeTableModel[] tm = DiffTreeTableModel.diff(requestSide.getModel(), responseSide.getModel());

        // Column widths are recomputed from content before every layout pass.
        final DiffJTreeTable requestTable = new DiffJTreeTable(tm[0]) {
            @Override
            public void doLayout() {
                TableUtils.autoSizeColumns(this);
                super.doLayout();
            }
        };
        final JScrollPane requestScrollPane = createTreePane(requestTable);
        requestTable.prepareStyle();

        final DiffJTreeTable responseTable = new DiffJTreeTable(tm[1]) {
            @Override
            public void doLayout() {
                TableUtils.autoSizeColumns(this);
                super.doLayout();
            }
        };
        final JScrollPane responseScrollPane = createTreePane(responseTable);
        responseTable.prepareStyle();

        ScrollPaneSynchronizer.synchronize(requestScrollPane, responseScrollPane);
        TreeExpansions.syncExpansion(requestTable.getTree(), responseTable.getTree(), true);

        // Each call replaces both sides of the split pane with the newly built scroll panes.
        splitPane.setLeftComponent(requestScrollPane);
        splitPane.setRightComponent(responseScrollPane);
    }

    @Override
    public final void clear() {
        super.clear();

        // After the inherited clear, both detail sides are refreshed as well.
        requestSide.refresh();
        responseSide.refresh();
    }
}
