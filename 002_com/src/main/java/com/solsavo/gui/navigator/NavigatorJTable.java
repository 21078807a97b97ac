/*
 * Presents a table of typed items as a navigator, built from the source's table model and row
 * sorter. Selections are translated between view rows and model rows in both directions. Reading
 * the selection converts view rows to model rows and fetches each item, skipping rows that no
 * longer exist. Setting a selection looks up model indices through the source and converts them to
 * view rows, and items that are not shown fall back to navigators.findNavigator. Selection events
 * reach listeners through fireStateChanged only once an adjustment has finished.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.session.tables.PathTableCellRenderer;
import com.solsavo.gui.session.tables.TransactionField;
import com.solsavo.gui.session.tables.TransactionIconTableCellRenderer;
import com.solsavo.gui.transaction.chart.DefaultChartTableCellRenderer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;

import java.awt.Point;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NavigatorJTable<T> extends NavigatorBase<T> implements ListSelectionListener {
    private static final Logger LOG = LoggerFactory.getLogger("com.solsavo.gui.navigator.NavigatorJTable");

    protected NavigatorTable table;
    private NavigatorTableSource<T> source;
    
    /**
     * Kept because T is erased at runtime. Array.newInstance needs it to build an array whose
     * component type really is T, so a caller that expects a T[] does not get a
     * ClassCastException.
     */
    private final Class<T> type;

    public NavigatorJTable(NavigatorTableSource<T> source, Class<T> type) {
        super(source);
        this.source = source;
        this.type = type;

        table = new NavigatorTable(source.getModel(), source.getRowSorter(), "NavigatorJTable.TABLE_COLUMN_STATES");
        table.setDefaultRenderer(TransactionRecord.class, new TransactionIconTableCellRenderer());
        table.getColumn(TransactionField.HTTP_STATUS.getName()).setCellRenderer(DefaultChartTableCellRenderer.INSTANCE);
        table.getColumn(TransactionField.PATH.getName()).setCellRenderer(new PathTableCellRenderer());

        // The listener is given model column indices, which stay the same when the user drags
        // columns into a new order.
        table.addMouseListener(new CellDoubleClickListener(table.getColumn(TransactionField.INFO.getName()).getModelIndex(), table.getColumn(TransactionField.PATH.getName()).getModelIndex()));

        TableUtils.applyTableStyle(table, EnumSet.of(TableUtils.TableOptions.ReadOnly));

        // Code that holds only the table component can read this navigator back from the table's
        // client properties.
        table.putClientProperty("charles.Navigator", this);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Registering here is what drives valueChanged, which turns selection changes into
        // state-change notifications.
        table.getSelectionModel().addListSelectionListener(this);

        // Keeps rows at least 20 pixels high: a default of 16 becomes 20, while 24 stays at 24.
        table.setRowHeight(Math.max(table.getRowHeight(), 20));
        
        UIUtils.configureTable(table);
        
        // DnD
        table.setDragEnabled(true);
        table.setDropMode(DropMode.ON_OR_INSERT);
    }

    @Override
    public final JComponent getComponent() {
        return table;
    }

    @Override
    public final boolean getSelectedIsLast() {
        // While the table is sorted this always reports false, whatever the base class would
        // answer.
        if (table.isSorted() || !super.getSelectedIsLast()) {
            return false;
        }

        return true;
    }

    @Override
    public final @NonNull T @Nullable [] getSelectedItems() {
        // These are view indices, so each one is converted to a model index before the model is
        // read. Column -1 relies on the model returning the row's item, as the cast assumes.
        int[] rows = table.getSelectedRows();

        if (rows.length == 0) {
            return null;
        }

        List<T> userObjects = new ArrayList<T>(rows.length);
        for (int i : rows) {
            try {
                //noinspection unchecked
                userObjects.add((T) table.getModel().getValueAt(table.convertRowIndexToModel(i), -1));
            } catch (IndexOutOfBoundsException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("{}: stale view row {} (table rows: {}, model rows: {})", new Object[]{"getSelectedUserObjects", i, table.getRowCount(), table.getModel().getRowCount(), e});
                }
            }
        }

        // Null, not an empty array, is returned both when nothing is selected and when every
        // selected row was stale.
        if (userObjects.isEmpty()) {
            return null;
        }

        //noinspection unchecked
        return (T[]) userObjects.toArray((T[])Array.newInstance(type, userObjects.size()));
    }

    @Override
    public final boolean selectItem(T userObject) {
        // source.indexOf gives a model index, or -1 when the item is absent. convertRowIndexToView
        // then returns -1 when the sorter filters that row out, and that case falls through to the
        // not-found path.
        final int index = source.indexOf(userObject);
        if (index != -1) {
            final int rowIndex;
            try {
                rowIndex = table.convertRowIndexToView(index);
            } catch (IndexOutOfBoundsException e) {
                logStaleModelRow("select", index, e);
                // A model index that has gone stale is handled like an item this table does not
                // hold.
                navigators.findNavigator(userObject);
                return false;
            }
            if (rowIndex >= 0) {
                table.setRowSelectionInterval(rowIndex, rowIndex);
                // Scrolling is queued on the event thread rather than run inline, and true is
                // returned straight away.
                SwingUtilities.invokeLater(new RowScroller(this, rowIndex));
                return true;
            }
        }

        // Not in this table
        navigators.findNavigator(userObject);
        return false;
    }

    @Override
    public final boolean selectItems(T[] userObjects) {
        // A single item goes through selectItem, which also falls back to findNavigator. With
        // several items, items that are not found are simply skipped. An empty array clears the
        // selection and returns false.
        if (userObjects.length == 1) {
            return selectItem(userObjects[0]);
        }

        boolean selected = false;
        // Clearing first makes the result exactly the items found. For example, three items with
        // one filtered out leave two rows selected and return true.
        table.clearSelection();
        for (final T userObject : userObjects) {
            final int index = source.indexOf(userObject);
            if (index != -1) {
                final int rowIndex;
                try {
                    rowIndex = table.convertRowIndexToView(index);
                } catch (IndexOutOfBoundsException e) {
                    logStaleModelRow("select[]", index, e);
                    continue;
                }
                if (rowIndex >= 0) {
                    table.addRowSelectionInterval(rowIndex, rowIndex);
                    // One scroll task is queued for each selected row, so the tasks run in the
                    // order of the array.
                    SwingUtilities.invokeLater(new ActionOwner(this, rowIndex));
                    selected = true;
                }
            }
        }
        return selected;
    }

    private void logStaleModelRow(String operation, int modelRow, IndexOutOfBoundsException e) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("{}: stale model row {} (table rows: {}, model rows: {})", new Object[]{operation, modelRow, table.getRowCount(), table.getModel().getRowCount(), e});
        }
    }

    @Override
    public final void selectAtLocation(int x, int y) {
        final int row;
        // rowAtPoint gives -1 outside all rows, so that case changes nothing. A point on a row
        // that is already selected keeps a multi-row selection; any other row replaces the
        // selection with that row alone.
        if ((row = table.rowAtPoint(new Point(x, y))) >= 0) {
            if (!table.isRowSelected(row)) {
                table.setRowSelectionInterval(row, row);
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events from the middle of a drag or adjustment are ignored, so listeners hear once for
        // each finished change.
        if (e.getValueIsAdjusting()) {
            return;
        }

        fireStateChanged();
    }
}
