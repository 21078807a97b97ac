/*
 * Presents a tree table as a transaction viewer that ignores search hits, and reports unsaved
 * edits by asking the table's model.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

public class TreeTableViewer extends AbstractTransactionViewer {

    private final @NonNull JTreeTable treeTable;

    public TreeTableViewer(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull JTreeTable treeTable) {
        super(transaction, side);
        this.treeTable = treeTable;
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return this.treeTable;
    }

    @Override
    public final void selectHit(@NonNull ModelNodeHit bo) {
        // No-op
    }

    public final boolean isModelDirty() {
        // The model is checked on each call rather than cached, so a model swapped into the tree
        // table is seen; a model that is not Dirtyable counts as clean.
        if (treeTable.getModel() instanceof com.solsavo.gui.lib.Dirtyable) {
            return ((com.solsavo.gui.lib.Dirtyable) treeTable.getModel()).isDirty();
        }
        return false;
    }

    public final JTreeTable getTreeTable() {
        return treeTable;
    }
}
