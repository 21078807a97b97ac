/*
 * Viewer over a JTreeTable that returns the table itself as its component and ignores selection
 * events. Dirtiness is read from the table's model, but only when that model is a GNIS.
 */
package com.solsavo.gui.transaction.qTwO;

import com.solsavo.gui.find.NSfM;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Viewer that displays a {@link JTreeTable}. It can only report changes when the
 * tree table model is a {@link com.solsavo.gui.lib.GNIS}.
 */
public class TreeTableViewer extends AbstractTransactionViewer {

    private final @NonNull JTreeTable treeTable;

    /**
     * Constructor.
     */
    public TreeTableViewer(@NonNull DVEE dvee, TransactionSide transactionSide, @NonNull JTreeTable jTreeTable) {
        super(dvee, transactionSide);
        this.treeTable = jTreeTable;
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return treeTable;
    }

    @Override
    public final void select(@NonNull NSfM event) {
        // NOOP
    }

    public final boolean isDirty() {
        // The model is re-read on each call, so swapping the table's model changes which dirty
        // flag is reported; any other model type always yields false.
        if (treeTable.getModel() instanceof com.solsavo.gui.lib.GNIS) {
            return ((com.solsavo.gui.lib.GNIS) treeTable.getModel()).isDirty();
        }

        return false;
    }

    /**
     * Gives callers direct access to the wrapped table, for example to reach its model.
     */
    public final JTreeTable getTreeTable() {
        return treeTable;
    }

}
