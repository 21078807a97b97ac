package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RowsTableModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Drag and drop handler that moves a table's own rows to a new position in the same table.
 */
public class AddRemoveUpDownTableHelper$TableRowTransferHandler extends TransferHandler {

    final static DataFlavor rowFlavor;
    static {
        rowFlavor = new DataFlavor(Integer[].class, "Table rows");
    }

    private final JTable table;

    public AddRemoveUpDownTableHelper$TableRowTransferHandler(JTable table) {
        this.table = table;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        if (c != table) {
            return null;
        }
        // Only a drag from this table produces data. The rows are carried as model indices, so
        // view sorting does not change which rows move.
        return new TableRowTransferable(this, Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).toArray());
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        // Accepts only drops onto this same table that carry row data. The cursor shows whether
        // the drop is allowed.
        boolean b = info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported(rowFlavor);
        table.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
        return b;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE | COPY;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        JTable target = (JTable) info.getComponent();
        JTable.DropLocation dl = ((JTable.DropLocation) info.getDropLocation());
        // Clamps the drop row to the range 0 to row count. A drop below the last row gives the row
        // count.
        int index = Math.min(Math.max(0, dl.getRow()), table.getRowCount());

        target.setCursor(null);

        try {
            Object o = info.getTransferable().getTransferData(rowFlavor);
            int[] mm = (int[]) o;
            int dropIndex;

            // A drop after the last view row maps to the end of the model, because there is no
            // view row there to convert.
            dropIndex = (index == table.getRowCount() ? table.getModel().getRowCount() : table.convertRowIndexToModel(index));
            // The model returns the new positions of the moved rows, and those rows are selected.
            mm = ((RowsTableModel) table.getModel()).moveRows(mm, dropIndex);

            table.getSelectionModel().clearSelection();
            for (int x : mm) {
                int v = table.convertRowIndexToView(x);
                table.getSelectionModel().addSelectionInterval(v, v);
            }

            return true;
        } catch (UnsupportedFlavorException ufe) {

        } catch (IOException ioe) {

        }
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int act) {
        // Resets the cursor when the drag ends as a move or is cancelled.
        if ((act == MOVE) || (act == NONE)) {
            table.setCursor(null);
        }
    }
}
