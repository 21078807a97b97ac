/*
 * Wraps a Swing table around a TableSource so it can act as a navigator. The constructor builds
 * and styles the NavigatorTable. getSelectedItems turns the selected view rows into a typed array
 * of row objects. revealItem, selectItems and selectAtLocation push selections back into the
 * table. Row indexes are converted between model and view on each crossing because the table can
 * be sorted, and finished selection changes are forwarded to listeners through fireStateChanged.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;
import com.solsavo.gui.session.tables.PathTableCellRenderer;
import com.solsavo.gui.session.tables.TransactionField;
import com.solsavo.gui.session.tables.TransactionIconTableCellRenderer;
import com.solsavo.gui.transaction.chart.DefaultChartTableCellRenderer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;

import java.awt.Point;
import java.lang.reflect.Array;
import java.util.EnumSet;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/** Abstract table based implementation of Navigator. */
public abstract class AbstractNavigatorTable<T> extends NavigatorBase<T> implements ListSelectionListener {
    /** The <code>NavigatorTable</code>. */
    protected NavigatorTable table;

    /**
     * The same TableSource handed to the superclass, kept here with its type so rowOf lookups need
     * no cast.
     */
    private TableSource<T> model2;

    /**
     * Runtime class that Array.newInstance needs to build selection arrays of the real element
     * type, since T is erased at run time.
     */
    private final Class<T> elementType;

    /**
     * Creates a new <code>AbstractNavigatorTable</code>.
     * @param model The <code>TableSource</code>.
     * @param elementType The element class of the selection arrays.
     */
    public AbstractNavigatorTable(TableSource<T> model, Class<T> elementType) {
        super(model);

        this.model2 = model;
        this.elementType = elementType;

        // This local shadows the field of the same name; it is the underlying table model, not the
        // TableSource.
        ExtensibleSessionSequenceTableModel model2 = model.getModel();

        this.table = new NavigatorTable(this, model2, model.getSorter(), "NavigatorJTable.TABLE_COLUMN_STATES");
        this.table.setDefaultRenderer(TransactionRecord.class, new TransactionIconTableCellRenderer());
        // Columns are looked up by TransactionField names, so the model must have columns with
        // these names; JTable.getColumn throws IllegalArgumentException for an unknown identifier.
        this.table.getColumn(TransactionField.HTTP_STATUS.getName()).setCellRenderer(new DefaultChartTableCellRenderer());
        
        this.table.getColumn(TransactionField.PATH.getName()).setCellRenderer(new PathTableCellRenderer());

        // The listener gets the model indexes of the INFO and PATH columns, read from the table
        // columns, so they do not depend on the order the columns are shown in.
        this.table.addMouseListener(
                new CellDoubleClickListener(this.table.getColumn(TransactionField.INFO.getName()).getModelIndex(),
                this.table.getColumn(TransactionField.PATH.getName()).getModelIndex())
        );
        
        TableUtils.applyTableStyle(this.table, EnumSet.of(TableOptions.ReadOnly));

        // Navigator client property
        this.table.putClientProperty("charles.Navigator", this);
        this.table.setRowSelectionAllowed(true);
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Every selection change reaches valueChanged, which forwards only the settled ones.
        this.table.getSelectionModel().addListSelectionListener(this);

        // Keeps a larger existing height and otherwise raises it to 20; for example, a default of
        // 16 becomes 20.
        this.table.setRowHeight(Math.max(this.table.getRowHeight(), 20));
        UIUtils.enableFillViewport(this.table);

        //setup drag
        this.table.setDragEnabled(true);
        // ON_OR_INSERT lets a drop land either on a row or in the gap between two rows.
        this.table.setDropMode(DropMode.ON_OR_INSERT);
    }

    /** {@inheritDoc} */
    @Override
    public final JComponent getComponent() {
        return table;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean canScrollToVisible() {
        // When the table is sorted, view order differs from model order, so scrolling is refused
        // whatever the superclass would answer.
        return !table.isSorted() && super.canScrollToVisible();
    }

    /** {@inheritDoc} */
    @Override
    public final @NonNull T @Nullable [] getSelectedItems() {
        final int[] rows;
        // Returns null rather than an empty array when nothing is selected; the popup handler
        // checks for null to decide whether to show a menu.
        if ((rows = table.getSelectedRows()).length > 0) {

            final T[] objects = (T[])Array.newInstance(elementType, rows.length);
            int count = 0;
            for (int viewRow : rows) {
                // Selected rows are view indexes, and each one is mapped to the model before
                // reading; with a sorter, view row 0 may be model row 5.
                int modelRow = table.convertRowIndexToModel(viewRow);
                // Column index -1 is passed to fetch the row object itself instead of a cell
                // value, and the result is stored in the typed array.
                objects[count++] = (T)table.getModel().getValueAt(modelRow, -1);
            }
            return objects;
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean revealItem(final T item) {

        final int row;
        // rowOf gives -1 when the item is not in the model yet.
        if ((row = model2.rowOf(item)) != -1) {

            int index = table.convertRowIndexToView(row);
            table.setRowSelectionInterval(index, index);
            // Scrolling is deferred to a later event-queue pass so it runs after the selection
            // change has been handled.
            SwingUtilities.invokeLater(new RowScrollTask(this, index));
            return true;
        }

        // The item is not present yet, so it is remembered for a later refresh to retry, and false
        // tells the caller it is not shown.
        pendingSelection.setPending(item);
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean selectItems(final T[] items) {
        // A single item goes through revealItem, which also records a pending selection if the
        // item is missing. With several items, missing ones are simply skipped.
        if (items.length == 1) {
            return revealItem(items[0]);
        }
        boolean result = false;

        // Clearing first makes the result replace the old selection; if no item is found, the
        // table ends with nothing selected and false is returned.
        table.clearSelection();
        for (T item : items) {
            final int row;
            if ((row = model2.rowOf(item)) != -1) {
                int index = table.convertRowIndexToView(row);
                table.addRowSelectionInterval(index, index);
                // Each found row gets its own deferred visibility task, and the result is true if
                // any item was found; for example, two of three found still returns true.
                SwingUtilities.invokeLater(new RowVisibleTask(this, index));
                result = true;
            }
        }

        return result;
    }
    
    @Override
    public final void selectAtLocation(int x, int y){
        int row = table.rowAtPoint(new Point(x,y));
        // Right-clicking a row that is already selected keeps a multi-row selection intact, and a
        // point outside all rows (row -1) changes nothing.
        if(row >= 0 && !table.isRowSelected(row))
            table.setRowSelectionInterval(row, row);
    }

    /** {@inheritDoc} */
    @Override
    public void valueChanged(final ListSelectionEvent event) {
        // Intermediate events, such as those during a drag-select, are skipped so listeners hear
        // once per finished change.
        if (event.getValueIsAdjusting()) {
            return;
        }

        fireStateChanged();
    }
}
