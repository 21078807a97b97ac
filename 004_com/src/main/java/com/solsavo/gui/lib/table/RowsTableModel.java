/*
 * Declares a TableModel backed by a list of row objects of type T. It adds operations to create,
 * add, read, replace, remove, shift and move rows, and to read or replace the whole list.
 */
package com.solsavo.gui.lib.table;

import java.util.List;

import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface RowsTableModel<T> extends TableModel {

    boolean isRemovable(int row);

    void removeRows(int[] rows, int[] columns);

    T newRow();

    int addRow(T row);

    @Nullable
    T getRowAt(int row);

    void setRowAt(int row, T value);

    int[] shiftRows(int[] rows, int offset);

    int[] moveRows(int[] rows, int to);

    @NonNull
    List<T> getRows();

    void setRows(@NonNull List<T> rows);
}
