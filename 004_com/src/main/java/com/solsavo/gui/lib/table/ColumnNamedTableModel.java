package com.solsavo.gui.lib.table;

import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.Nullable;

public interface ColumnNamedTableModel extends TableModel {

    int[] getInitialPositions();

    /**
     * This method gets the full name of the column
     *
     * @param col the model index of the column
     * @return the full name of the column
     */
    String getColumnFullName(int col);

    /**
     * A string identifier for the column; defaults to null.
     */
    default @Nullable String getColumnIdentifier(int col) { return null; }

    /**
     * Returns the column identifiers when the given count matches the current column count, otherwise null.
     */
    default String @Nullable [] getLegacyColumnIdentifiers(int totalColumns) {
        // A count that differs from getColumnCount yields null, so identifiers saved for another
        // column layout are not reused.
        if (totalColumns != getColumnCount()) return null;

        String[] names = new String[totalColumns];
        for (int i = 0; i < totalColumns; i++) {
            // Entries can be null, since getColumnIdentifier defaults to null.
            names[i] = getColumnIdentifier(i);
        }
        return names;
    }
}
