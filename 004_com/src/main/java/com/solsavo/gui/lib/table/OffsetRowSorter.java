package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Sorts all model rows except the last rowOffset ones. Those rows are excluded from sorting and
 * still counted as visible rows.
 */
public final class OffsetRowSorter<M extends TableModel> extends TableRowSorter<M> {

    final int rowOffset;
    M model;

    public OffsetRowSorter(M m, int rowOffset) {
        // The superclass constructor already calls setModel, before rowOffset is assigned. This
        // works because the wrapper reads rowOffset on every call.
        super(m);
        this.model = m;
        this.rowOffset = rowOffset;
    }

    // The trailing offset rows are kept out of sorting but still counted as visible rows
    @Override
    public final int getViewRowCount() {
        return super.getViewRowCount() + this.rowOffset;
    }

    // Here we are replacing the model wrapper with one that takes into account the row offset in its calculations
    @Override
    public final void setModel(M model) {
        // Assigned first, because the wrapper reads this field rather than its own copy.
        this.model = model;
        super.setModel(model);
        this.setModelWrapper(new RowSorterModelWrapper(this));
    }

    @Override
    public final int convertRowIndexToModel(int index) {
        // Indices at or past the sortable row count are offset rows and map to themselves.
        // Example: with 8 sortable rows, view row 9 is model row 9.
        if (index >= this.getModelRowCount()) {
            return index;
        } else {
            return super.convertRowIndexToModel(index);
        }
    }

    @Override
    public final int convertRowIndexToView(int index) {
        // Offset rows at or past the sortable row count map to themselves.
        if (index >= this.getModelRowCount()) {
            return index;
        } else {
            return super.convertRowIndexToView(index);
        }
    }
}
