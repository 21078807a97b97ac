/*
 * Abstract table that remembers its column layout under a configuration property, restoring which
 * columns are visible and their order from a ColumnStates object and saving changes back. After
 * each structure change the columns array is rebuilt by model index, and applyColumnStates hides,
 * adds and reorders columns from a positions array where a negative entry means hidden.
 * Column-model and width listeners funnel user edits into saveColumnStates. Subclasses supply
 * layoutColumns, which runs before every layout pass.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.CharlesContext;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.violetlib.vaquaclient.JTableWithMargins;

@Slf4j
abstract public class MemoryJTable extends JTableWithMargins {
    private final TableColumnModelListener columnModelListener = new ColumnModelListener(this);
    private final ColumnStatesListener listener = new ColumnStatesChangeListener(this);
    private final String columnStatesProperty;
    /**
     * Indexed by model index so a hidden column can be re-added; slots stay null for model columns
     * that were not in the view when the array was rebuilt.
     */
    TableColumn[] columns;
    ColumnStates columnStates;
    /**
     * True only while applyColumnStates rearranges columns, reset in a finally block even when
     * that fails.
     */
    boolean changingColumns;
    /**
     * When true, ColumnWidthSyncListener saves width changes; this class reads it through that
     * listener but never sets it.
     */
    boolean resizingColumns;
    @Getter
    volatile boolean sorted = false;

    public MemoryJTable(String columnStatesProperty) {
        this(null, null, columnStatesProperty);
    }

    public MemoryJTable(TableModel tableModel, String columnStatesProperty) {
        this(tableModel, null, columnStatesProperty);
    }

    public MemoryJTable(TableModel tableModel, RowSorter<? extends TableModel> rowSorter, String columnStatesProperty) {
        super(tableModel);
        this.columnStatesProperty = columnStatesProperty;
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        // Without a sorter no sort listener is added, yet the header mouse listener is still
        // created, with a null sorter.
        if (rowSorter != null) {
            rowSorter.addRowSorterListener(new SortKeyListener(this, rowSorter));
            setRowSorter(rowSorter);
        }

        this.getTableHeader().addMouseListener(new SortHeaderMouseListener(this, rowSorter));
    }

    protected int getDefaultWidth(int columnIndex) {
        // Asks the renderer for this view column to draw an empty value and returns its preferred
        // width; no row data is read.
        Component rendered = getCellRenderer(0, columnIndex).getTableCellRendererComponent(this, (Object) null, false, false, 0, 0);
        return rendered.getPreferredSize().width;
    }

    public void scrollRowToVisible(int row) {
        // Assumes uniform row heights: row 5 with height 20 targets y 100, a strip 1 pixel wide
        // and one row tall.
        scrollRectToVisible(new Rectangle(0, row * getRowHeight(), 1, getRowHeight()));
    }

    public void tableChanged(TableModelEvent e) {
        // Only row-level events take the normal path; a null event or a first row of -1
        // (TableModelEvent.HEADER_ROW, a structure change) rebuilds the columns and reapplies
        // saved states.
        if (e != null && e.getFirstRow() != -1) {
            super.tableChanged(e);
        } else {
            // States are detached first so the column teardown done by super.tableChanged is not
            // saved as a user change.
            this.uninstallColumnStates();
            JTableHeader rendered = this.getTableHeader();
            if (rendered != null) {
                // Keeps the header from holding a dragged column that is about to be discarded.
                rendered.setDraggedColumn((TableColumn) null);
            }

            super.tableChanged(e);
            MemoryJTable tableCopy = this;
            // Sized to the model column count while the loop visits only the view columns, each
            // stored at its model index.
            this.columns = new TableColumn[this.getModel().getColumnCount()];

            for (int i = 0; i < tableCopy.getColumnCount(); ++i) {
                TableColumn column = tableCopy.getColumnModel().getColumn(i);
                tableCopy.columns[column.getModelIndex()] = column;
                this.addWidthListener(column);
            }

            this.installColumnStates();
        }

    }

    public void addNotify() {
        super.addNotify();
        this.installColumnStates();
    }

    public void removeNotify() {
        super.removeNotify();
        this.uninstallColumnStates();
    }

    private void installColumnStates() {
        // Installs at most once: a null property disables persistence, an empty model is skipped,
        // and existing states block a second install.
        if (this.columnStatesProperty != null && this.getModel().getColumnCount() != 0 && this.columnStates == null) {
            this.columnStates = this.getColumnStates();
            this.columnStates.addListener(this.listener);
            this.applyColumnStates(this.columnStates);
            // The column model listener is added last so the moves made by applyColumnStates are
            // not reported back as edits.
            this.getColumnModel().addColumnModelListener(this.columnModelListener);
        }

    }

    private void uninstallColumnStates() {
        if (this.columnStates != null) {
            this.columnStates.removeListener(this.listener);
            this.columnStates = null;
        }

        // Removed even when no states were installed; removing an absent listener is a no-op in
        // Swing.
        this.getColumnModel().removeColumnModelListener(this.columnModelListener);
    }

    public TableColumn getColumn(Object identifier) {
        if (this.columns != null) {
            TableColumn[] allColumns;
            int length = (allColumns = this.columns).length;

            for (int i = 0; i < length; ++i) {
                TableColumn column;
                // Searches the full column array first, so hidden columns are found by identifier
                // too.
                if ((column = allColumns[i]).getIdentifier().equals(identifier)) {
                    return column;
                }
            }
        }

        return super.getColumn(identifier);
    }

    protected ColumnStates getColumnStates() {
        var states = CharlesContext.getInstance().getConfiguration().proxyTools().get(this.columnStatesProperty, ColumnStates.class);
        // Stored states are replaced by a fresh, stored ColumnStates when absent or when their
        // positions cover a different column count, e.g. saved for 8 columns while the model now
        // has 9.
        if (states == null || states.hasPositions() && states.getSavedColumnCount() != this.getModel().getColumnCount()) {
            states = new ColumnStates();
            CharlesContext.getInstance().getConfiguration().proxyTools().put(this.columnStatesProperty, states);
        }

        return states;
    }

    private void applyColumnStates(ColumnStates states) {
        this.changingColumns = true;

        try {
            int[] positions;
            TableModel model;
            if (states.hasPositions()) {
                // Visibility goes first so the view holds exactly the columns with non-negative
                // positions before they are moved.
                this.applyColumnVisibility(states.positions);
                this.moveColumns(states.positions);
            } else {
                if ((model = this.getModel()) instanceof InitialPositionsTableModel) {
                    InitialPositionsTableModel posModel = (InitialPositionsTableModel) model;
                    positions = posModel.getInitialPositions();
                } else {
                    // Identity positions: with 4 columns, {0, 1, 2, 3}, so every column is visible
                    // in model order.
                    positions = new int[this.getModel().getColumnCount()];

                    for (int i = 0; i < positions.length; ++i) {
                        positions[i] = i;
                    }
                }

                this.applyColumnVisibility(positions);
                this.moveColumns(positions);
            }
        } finally {
            this.changingColumns = false;
        }

        // Schedules a new layout, which reaches layoutColumns through doLayout.
        this.invalidate();
    }

    public void doLayout() {
        // Subclass sizing runs before Swing lays out the columns.
        this.layoutColumns();
        super.doLayout();
    }

    private void applyColumnVisibility(int[] positions) {
        for (int i = 0; i < positions.length; ++i) {
            // i is a model index; convertColumnIndexToView returns -1 when that column is not in
            // the view.
            int viewIndex = this.convertColumnIndexToView(i);
            if (positions[i] < 0 && viewIndex >= 0) {
                this.getColumnModel().removeColumn(this.getColumnModel().getColumn(viewIndex));
            } else if (positions[i] >= 0 && viewIndex < 0) {
                // Re-added columns go to the end; moveColumns then puts them in place.
                this.getColumnModel().addColumn(this.getOrCreateColumn(i));
            }
        }

    }

    private TableColumn getOrCreateColumn(int modelIndex) {
        TableColumn column;
        // A column with no slot from the last rebuild gets a fresh TableColumn with its own width
        // listener.
        if (this.columns[modelIndex] == null) {
            column = new TableColumn(modelIndex);
            this.addWidthListener(column);
        } else {
            column = this.columns[modelIndex];
        }

        return column;
    }

    public void resetColumns() {
        this.columnStates.reset();
        // Signals the change with a null column model rather than the current one.
        this.columnStates.columnModelChanged((TableColumnModel) null);
    }

    private void moveColumns(int[] positions) {
        try {
            int count = 0;

            // Repeat passes until every column sits at its target position, giving up after one pass per column
            do {
                ++count;
                boolean done = true;

                for (int i = 0; i < this.getColumnCount(); ++i) {
                    TableColumn column = this.getColumnModel().getColumn(i);
                    // Each move shifts the columns in between, so a pass can disturb placed
                    // columns; positions {2, 0, 1} on view order m0, m1, m2 move m0 from 0 to 2,
                    // giving m1, m2, m0, and the second pass finds nothing to move and returns.
                    if (positions[column.getModelIndex()] != i) {
                        // An out-of-range target makes moveColumn throw IllegalArgumentException,
                        // which the catch below logs instead of propagating.
                        this.getColumnModel().moveColumn(i, positions[column.getModelIndex()]);
                        done = false;
                    }
                }

                if (done) {
                    return;
                }
            } while (count < this.getColumnCount());

            log.info("Gave up trying to move " + this.columnStatesProperty + " columns to postions: " + Arrays.toString(positions));
        } catch (RuntimeException e) {
            log.info("Unexpected error moving " + this.columnStatesProperty + " columns to postions: " + Arrays.toString(positions), e);
        }

    }

    final void saveColumnStates() {
        // The first save seeds the states from this table before reporting the change.
        if (!this.columnStates.hasPositions()) {
            this.columnStates.initFrom(this);
        }

        this.columnStates.columnModelChanged(this.getColumnModel());
    }

    private void addWidthListener(TableColumn column) {
        column.addPropertyChangeListener(new ColumnWidthSyncListener(this, column));
    }

    protected abstract void layoutColumns();

    protected JTableHeader createDefaultTableHeader() {
        var header = super.createDefaultTableHeader();
        header.setOpaque(false);
        // The header is transparent and uses one shared header renderer instance.
        header.setDefaultRenderer(CharlesDefaultTableHeaderCellRenderer.headerRenderer);
        return header;
    }
}
