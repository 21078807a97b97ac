/*
 * Builds the button strip for a table helper: the add, remove and filter controls come from
 * BaseTableHelper, and up and down buttons are added to them. It also lets users reorder rows by
 * dragging them within the same table. buildPanel serves both the helper's own createButtonPanel
 * and the standalone createPanel, which has no row callback. It installs the transfer handler,
 * adds the move buttons, and hooks listeners that keep the buttons in step with the selection and
 * with the table's enabled state. Drag payloads are model row indices: the handler converts view
 * rows to model rows on export, then converts the moved rows back to view rows when it reselects
 * them.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RowCallback;
import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.utils.IconLoader;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import net.miginfocom.swing.MigLayout;

public final class AddRemoveUpDownTableHelper<T> extends BaseTableHelper<T> {

    public AddRemoveUpDownTableHelper(RowsTableModel<T> model) {
        super(model);
    }

    @Override
    protected final JPanel createButtonPanel() {
        return buildPanel(table, rowListener, column);
    }

    // Standalone mode - no rowListener
    public static JPanel createPanel(JTable table) {
        // Uses column 0 and a null callback, so the add button's AddRowAction is built without a
        // row listener.
        return buildPanel(table, null, 0);
    }

    private static <T> JPanel buildPanel(JTable table, RowCallback<T> rowListener, int column) {
        enableRowDragging(table);

        final JButton upButton, downButton;
        final JPanel panel;

        // The five column cells hold add and remove from addButtons, then the filter field, then
        // up and down. addButtons must run before the move buttons are added so that they land in
        // the last two cells.
        final MigLayout layout = new MigLayout("fill,ins 0", "[]3lp[]push[]push[]3lp[]");
        panel = addButtons(new JPanel(layout), table, rowListener, column);
        
        upButton = new JButton();
        IconLoader.setButtonIcon(upButton, "up", "ui");
        upButton.putClientProperty("JButton.buttonType", "gradient");
        
        downButton = new JButton();
        IconLoader.setButtonIcon(downButton, "down", "ui");
        downButton.putClientProperty("JButton.buttonType", "gradient");

        // Both buttons start disabled because no row is selected when the panel is built.
        upButton.setEnabled(false);
        downButton.setEnabled(false);

        panel.add(upButton, "wmin 27lp");
        panel.add(downButton, "wmin 27lp");

        upButton.addActionListener(new MoveUpAction(table));
        downButton.addActionListener(new MoveDownAction(table));

        table.getSelectionModel().addListSelectionListener(new RowSelectionButtonsListener(table, upButton, downButton));

        table.addPropertyChangeListener("enabled", new TableEnabledButtonsListener(table, upButton, downButton));

        return panel;
    }

    private static void enableRowDragging(JTable table) {
        table.setDragEnabled(true);
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setTransferHandler(new TableRowTransferHandler(table));
    }

    /**
     * Up is disabled when the selection includes the first row, and down is disabled when it
     * includes the last row. For example, with 5 rows and rows {0,2} selected, up is disabled and
     * down is enabled. With {1,4} selected, up is enabled and down is disabled.
     */
    static void updateButtons(JTable table, JButton upButton, JButton downButton) {
        int[] sel;

        if ((sel = table.getSelectedRows()).length == 0) {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        } else {
            final int maxRow = table.getRowCount() - 1;
            int testRow;
            boolean foundFirst = false, foundLast = false;

            for (testRow = 0; testRow < sel.length; testRow++) {
                if (sel[testRow] == 0) {
                    foundFirst = true;
                }
                if (sel[testRow] == maxRow) {
                    foundLast = true;
                }
            }

            upButton.setEnabled(!foundFirst);
            downButton.setEnabled(!foundLast);
        }
    }

    public static class TableRowTransferHandler extends TransferHandler {

        /**
         * Both the handler and TableRowTransferable use this flavor, so a drop is only accepted
         * for data exported by this mechanism.
         */
        final static DataFlavor rowFlavor;
        static {
            rowFlavor = new DataFlavor(Integer[].class, "Table rows");
        }

        private final JTable table;

        public TableRowTransferHandler(JTable table) {
            this.table = table;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // Only the table this handler was built for can start a drag.
            if (c != table) {
                return null;
            }
            // Selected view rows are converted to model indices before they are packed. For
            // example, with a sorter that shows model row 3 at view row 0, selecting view row 0
            // exports [3].
            return new TableRowTransferable(this, Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).toArray());
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport info) {
            // Only drops onto the same table are accepted, so this handler reorders rows but does
            // not accept rows from other components. The cursor changes to show whether the drop
            // is allowed.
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
            // Clamps the drop row to the range 0 to the view row count. A negative row becomes 0,
            // and a drop past the end stays equal to the row count.
            int index = Math.min(Math.max(0, dl.getRow()), table.getRowCount());

            target.setCursor(null);

            try {
                Object o = info.getTransferable().getTransferData(rowFlavor);
                int[] mm = (int[]) o;
                int dropIndex;

                // A drop after the last view row maps to the model's row count, which means
                // append. Any other drop row is converted from view to model space. This is needed
                // because the view has no row at that index to convert.
                dropIndex = (index == table.getRowCount() ? table.getModel().getRowCount() : table.convertRowIndexToModel(index));
                // moveRows returns the moved rows' new model indices, and those are used to
                // rebuild the selection.
                mm = ((RowsTableModel) table.getModel()).moveRows(mm, dropIndex);

                // Clears the selection, then converts each moved model row back to its view
                // position so the dropped rows stay selected.
                table.getSelectionModel().clearSelection();
                for (int x : mm) {
                    int v = table.convertRowIndexToView(x);
                    table.getSelectionModel().addSelectionInterval(v, v);
                }

                return true;
            } catch (UnsupportedFlavorException ufe) {

            } catch (IOException ioe) {

            }
            // Reached only when reading the transfer data failed, in which case the drop reports
            // no import.
            return false;
        }

        @Override
        protected void exportDone(JComponent c, Transferable t, int act) {
            // Restores the default cursor once a move finishes or a drag ends without an action,
            // undoing the drag cursor that canImport set.
            if ((act == MOVE) || (act == NONE)) {
                table.setCursor(null);
            }
        }
    }
}
