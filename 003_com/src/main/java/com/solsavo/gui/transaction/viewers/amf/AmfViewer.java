/*
 * Compares the AMF bodies of two transactions side by side. A transaction qualifies only when it
 * carries another transaction under the Transaction.Diff attribute and both are viewable as AMF;
 * the bodies of the same side are parsed, paired into diff models and shown in two tables in a
 * split pane whose scrolling and expansion are linked.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.diff.DiffCharlesTreeCellRenderer;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.DiffTreeTableModel;
import com.solsavo.gui.transaction.diff.NodeComparator;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ValueNode;
import com.solsavo.gui.utils.ScrollPaneSynchronizer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TreeExpansionUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AmfMessage;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public class AmfViewer extends AmfMessageViewer
{
    @Override
    public final boolean canView(@NonNull TransactionRecord transaction,
            @NonNull TransactionSide side)
    {
        // Without the diff attribute the other transaction is null and this viewer declines the
        // transaction.
        TransactionRecord other = (TransactionRecord)transaction.getAttribute("Transaction.Diff");
        return other != null && super.canView(other, side) && super.canView(transaction, side);
    }
    
    @Override
    protected final ComponentViewer createBodyView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException
    {
        try
        {
            final TransactionRecord diffTransaction = (TransactionRecord)transaction.getAttribute("Transaction.Diff");
            
            Object left = parseAmf(transaction, side);
            // A missing body on either transaction gives no view rather than a one-sided
            // comparison.
            if (left == null) return null;

            Object right = parseAmf(diffTransaction, side);
            if (right == null) return null;
            
            final AMFTreeModel leftModel, rightModel;
            // Both roots must be of the same kind: two messages are compared directly, two other
            // values are each wrapped in an AMF Object node, and a message paired with a
            // non-message is rejected.
            if (left instanceof AmfMessage && right instanceof AmfMessage)
            {
                leftModel = new AMFTreeModel((AmfMessage)left);
                rightModel = new AMFTreeModel((AmfMessage)right);
            }
            else if (left instanceof AmfMessage || right instanceof AmfMessage)
            {
                throw new TransactionViewerException("Incompatible AMF streams for compare.");
            }
            else
            {
                leftModel = new AMFTreeModel(new ValueNode("AMF Object", left));
                rightModel = new AMFTreeModel(new ValueNode("AMF Object", right));
            }
            
            // Element 0 feeds the left table and element 1 the right, in the order the models were
            // passed.
            DiffTreeTableModel[] models = DiffTreeTableModel.create(leftModel, rightModel, new NodeComparator());
            
            JTreeTable leftTable = new DiffJTreeTable(models[0]) {
                @Override
                public void doLayout() {
                    TableUtils.autoSizeColumns(this);
                    super.doLayout();
                }
            };
            JTreeTable rightTable = new DiffJTreeTable(models[1]) {
                @Override
                public void doLayout() {
                    TableUtils.autoSizeColumns(this);
                    super.doLayout();
                }
            };
            
            // configureTable installs the standard renderer, so the diff renderer must be set
            // afterwards to replace it; the left table's mouse listener uses this transaction and
            // the left model.
            configureTable(leftTable, leftModel, transaction);
            leftTable.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            ((DiffJTreeTable)leftTable).prepareStyle();
            
            // The right side gets the other transaction, so its popup menu and reference jumps act
            // on that record.
            configureTable(rightTable, rightModel, diffTransaction);
            rightTable.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
            ((DiffJTreeTable)rightTable).prepareStyle();
            
            JScrollPane leftScroll = new JScrollPane(leftTable);
            JScrollPane rightScroll = new JScrollPane(rightTable);
            // Scrolling and tree expansion are linked so matching rows stay aligned across the two
            // tables.
            ScrollPaneSynchronizer.synchronize(leftScroll, rightScroll);
            TreeExpansionUtils.linkExpansion(leftTable.getTree(), rightTable.getTree(), false);
            
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // A weight of 0.5 gives each side half of any extra width when the split pane is
            // resized.
            splitPane.setResizeWeight(0.5d);
            splitPane.setLeftComponent(leftScroll);
            splitPane.setRightComponent(rightScroll);
            
            return new ComponentViewer(transaction, side, splitPane);
        }
        catch (IOException iae)
        {
            // I/O errors from either parse are wrapped in a viewer exception.
            throw new TransactionViewerException(iae);
        }
    }
    
    @Override
    protected TransactionViewer2 createView(@NonNull TransactionRecord transaction,
            @NonNull TransactionSide side) throws TransactionViewerException
    {
        return createBodyView(transaction, side);
    }
}
