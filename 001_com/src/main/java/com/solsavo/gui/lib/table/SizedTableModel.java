package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;

/**
 * We use this to communicate to {@link MemoryJTable} and dependent classes how to set the
 * column widths.
 *
 */
public interface SizedTableModel extends TableModel {

    default boolean measureColumnValues(int column) {
        return false;
    }

    /**
     * An example value for this column, used with the column's cell renderer to measure its width.
     */
    Object referenceValue(int column);

    /**
     * null means the model sets no minimum for this column.
     */
    default Integer minWidth(int column) {
        return null;
    }

    /**
     * null means the model gives no preferred width, and the width comes from elsewhere.
     */
    default Integer preferredWidth(int column) {
        return null;
    }

    /**
     * Whether <code>preferredWidth</code> is treated as the maximum width.
     */
    default boolean preferredWidthIsMaxWidth(int column) {
        return false;
    }

    /**
     * How much this column grows relative to the others; 0 means it doesn't grow past its size.
     */
    float growWeight(int column);

}
