/*
 * Abstract JTable that remembers column order, visibility and widths by storing a ColumnStates
 * object in the user interface configuration under the key given to the constructor. Column states
 * are attached in addNotify and after each structure change, and detached in removeNotify and at
 * the start of each structure change. While they are attached, a ColumnStatesHandler listens to
 * the stored states and a MemoryColumnListener listens to the column model, and the
 * ColumnWidthWatcher on each column saves the states after a user resize. The columns array
 * indexes the known TableColumns by model index so that hidden columns can be shown again.
 * Subclasses supply layoutColumns, which runs before every layout.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.CharlesContext;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.violetlib.vaquaclient.JTableWithMargins;

@Slf4j
public abstract class MemoryJTable extends JTableWithMargins {

	/**
	 * Attached to the column model only while column states are attached; see initColumnStates and
	 * detachColumnStates.
	 */
	private final TableColumnModelListener columnModelListener = new MemoryColumnListener(this);
	private final ColumnModelListener listener = new ColumnStatesHandler(this);
	/**
	 * The configuration key for the saved states; when it is null, states are neither loaded nor
	 * saved.
	 */
	private final String columnStatesProperty;

	@Getter
	volatile boolean sorted = false;

	/**
	 * TableColumns indexed by model index, including ones removed from the view; this index is
	 * rebuilt on each structure change.
	 */
	TableColumn[] columns;
	ColumnStates columnStates;
	/**
	 * True only while applyColumnStates runs, which marks column moves and removals made by the
	 * table itself.
	 */
	boolean changingColumns;
	/**
	 * Read by ColumnWidthWatcher, which keeps a new width and saves states only while this flag is
	 * true.
	 */
	boolean resizingColumns;

	public MemoryJTable(String columnStatesProperty) {
		this(null, null, columnStatesProperty);
	}

	public MemoryJTable(TableModel tableModel, String columnStatesProperty) {
	    this(tableModel, null, columnStatesProperty);
	}

	public MemoryJTable(TableModel tableModel, RowSorter<? extends TableModel> rowSorter, String columnStatesProperty) {
		super(tableModel);

		this.columnStatesProperty = columnStatesProperty;

		// Every column is resized when the table's width changes.
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);

		if (rowSorter != null) {
		    // With no sorter, neither the scroll listener nor setRowSorter is used, but the header
		    // popup listener is still added and receives a null sorter.
		    rowSorter.addRowSorterListener(new SortScrollListener(this, rowSorter));
		    setRowSorter(rowSorter);
		}

		this.getTableHeader().addMouseListener(new ColumnHeaderPopupListener(this,rowSorter));
	}

	/**
	 * Renders a null value with row 0 and column 0 as coordinates, so a renderer that varies by
	 * row or column is measured as if it were the first cell.
	 */
	protected int getDefaultWidth(int i) {
		// preferred width of the column's renderer for an empty value
		final TableCellRenderer cellRenderer = this.getCellRenderer(0, i);
		final int headerWidth = cellRenderer.getTableCellRendererComponent(this,
		        null, false, false, 0, 0).getPreferredSize().width;
		return headerWidth;
	}

	public void scrollRowToVisible(int row) {
		// Assumes every row has the same height: row 10 with a height of 16 scrolls to y = 160.
		final Rectangle rect = new Rectangle(0, row * this.getRowHeight(), 1, this.getRowHeight());
		this.scrollRectToVisible(rect);
	}

	public void tableChanged(TableModelEvent e) {

		// Row inserts, updates and deletes pass straight through. A null event, or an event whose
		// first row is HEADER_ROW, means the structure changed.
		if (e != null && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
			super.tableChanged(e); // do the normal stuff
			return;
		}

		// structure change: detach the column states, rebuild the column index and attach them again

		this.detachColumnStates();

		JTableHeader header = getTableHeader();
		if (header != null) {
			// Clears any header drag in progress, because the dragged column may not exist after
			// the rebuild.
			header.setDraggedColumn(null);
		}
		// When autoCreateColumnsFromModel is on, the superclass recreates the columns from the
		// model here, which is why the index is rebuilt only afterwards.
		super.tableChanged(e);

		final MemoryJTable me = this;
		// Sized by the model's column count but filled from the view's columns, so slots for
		// columns absent from the view stay null, and getOrCreateColumn makes a new column for
		// those.
		me.columns = new TableColumn[this.getModel().getColumnCount()]; // from scratch

		for (int i = 0; i < me.getColumnCount(); i++) {
			final TableColumn column = me.getColumnModel().getColumn(i);
			// Indexed by model index, not view index.
			me.columns[column.getModelIndex()] = column;
			me.addColumnListener(column);
		}

		// Reattaching states applies the saved order and visibility to the freshly built columns.
		this.initColumnStates();

	}

	public @Override void addNotify() {
		super.addNotify();
		// Restores states once the table is displayable; this does nothing if they are already
		// attached.
		this.initColumnStates();
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		this.detachColumnStates();
	}

	private void initColumnStates() {
		// Skips when no key was given, when the model has no columns yet, or when states are
		// already attached, so repeated calls never register the listeners twice.
		if (columnStatesProperty == null || this.getModel().getColumnCount()==0 || columnStates != null) {
			return;
		}

		this.columnStates = this.getColumnStates();
		// listen for changes to the column states
		this.columnStates.addListener(this.listener);

		// States are applied before the column model listener is added, so the moves made here are
		// not reported to that listener.
		this.applyColumnStates(columnStates);

		// add listeners
		this.getColumnModel().addColumnModelListener(this.columnModelListener);

		return;

	}

	private void detachColumnStates() {
		if (this.columnStates != null) {
			this.columnStates.removeListener(this.listener);
			this.columnStates = null;
		}
		// Runs even when no states were attached; removing a listener that was never added has no
		// effect.
		this.getColumnModel().removeColumnModelListener(this.columnModelListener);
	}



	// look up among all known columns, including hidden ones
	@Override
	public TableColumn getColumn(Object id) {
		if (this.columns != null) {
			// Scans the full index in model order, so a hidden column is found here, whereas
			// super.getColumn would throw an IllegalArgumentException for it.
			for (final TableColumn column : this.columns) {
				if (column.getIdentifier().equals(id)) {
					return column;
				}
			}
		}
		return super.getColumn(id);
	}

	protected ColumnStates getColumnStates() {
		ColumnStates columnStates;
		// Reuses the stored states unless none exist or they record positions for a different
		// number of columns, for example 8 saved positions against a 9-column model. In either
		// case, fresh empty states replace them in the configuration.
		if ((columnStates = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getProperty(this.columnStatesProperty,
				ColumnStates.class)) == null
				|| (columnStates.hasPositions() && columnStates.getColumnCount() != this.getModel().getColumnCount())) {

			columnStates = new ColumnStates();
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setProperty(this.columnStatesProperty, columnStates);
		}

		return columnStates;
	}

	void applyColumnStates(ColumnStates columnStates) {

		this.changingColumns = true;
		try {
			// validate the columns in the table are correct
			if (columnStates.hasPositions()) {
				this.syncColumnVisibility(columnStates.positions);
				this.moveColumnsToPositions(columnStates.positions);
			} else {
				// no saved positions: use the model's initial positions, or model order
				final TableModel model = this.getModel();
				int[] initialPositions;
				if (model instanceof ColumnInfoTableModel) {
					ColumnInfoTableModel columnInfoTableModel = (ColumnInfoTableModel) model;
					initialPositions = columnInfoTableModel.getInitialPositions();
				} else {
					// Identity order: model column i goes to view position i, and no column is
					// hidden.
					initialPositions = new int[this.getModel().getColumnCount()];
					for (int i = 0; i < initialPositions.length; i++) {
						initialPositions[i] = i;
					}
				}
				this.syncColumnVisibility(initialPositions);
				this.moveColumnsToPositions(initialPositions);
			}
		} finally {
			// Reset in a finally block so that a failing move does not leave the flag set.
			this.changingColumns = false;
		}
		// Marks the table for relayout so the new column arrangement is picked up.
		this.invalidate();
	}

	@Override
	public void doLayout() {
		// Runs before the superclass layout so that the subclass's width settings are in place
		// when the superclass lays out the columns.
		this.layoutColumns();
		super.doLayout();

	}

	protected abstract void layoutColumns();

	private void syncColumnVisibility(int[] positions) {

		// A negative position means hidden. convertColumnIndexToView returns -1 for a column that
		// is absent from the view.
		for (int modelColumn = 0; modelColumn < positions.length; modelColumn++) {
			final int viewColumn = this.convertColumnIndexToView(modelColumn);

			// Columns that are shown again are added at the end of the view, and
			// moveColumnsToPositions then moves them into place.
			if (positions[modelColumn] < 0 && viewColumn >= 0) {

				// hidden, but visible: remove it

				final TableColumn column = this.getColumnModel().getColumn(viewColumn);

				this.getColumnModel().removeColumn(column);
			} else if (positions[modelColumn] >= 0 && viewColumn < 0) {

				// visible, but hidden: add it
				this.getColumnModel().addColumn(this.getOrCreateColumn(modelColumn));
			}

		}
	}

	private TableColumn getOrCreateColumn(int modelIndex) {
		final TableColumn column;
		// Creates a new column with its own width watcher; the columns index itself is left
		// unchanged.
		if (this.columns[modelIndex] == null) {
			column = new TableColumn(modelIndex);
			this.addColumnListener(column);

		} else {
			column = this.columns[modelIndex];
		}
		return column;
	}

	public void resetColumns() {
		// Drops the saved positions, then notifies the state listeners with no column model.
		this.columnStates.clearPositions();
		this.columnStates.notifyColumnsChanged((TableColumnModel) null);
	}

	private void moveColumnsToPositions(int[] positions) {

		// move columns into their positions, pass by pass

		try {
			// Each pass walks the view from left to right and moves any column that is not at its
			// target, but a move shifts the columns in between, so one pass may not settle them
			// all. For example, with positions {2,0,1} and view order m0,m1,m2, pass one moves m0
			// to index 2, giving m1,m2,m0. Pass two finds every column in place and stops.
			boolean changed;
			int attempts = 0;
			do { // until we don't move any columns on an entire pass
				attempts++;
				changed = false;
				for (int viewIndex = 0; viewIndex < this.getColumnCount(); viewIndex++) {
					final TableColumn column = this.getColumnModel().getColumn(viewIndex);

					// positions is indexed by model index and holds the target view index. A
					// target outside the view makes moveColumn throw, and the catch below logs
					// that.
					if (positions[column.getModelIndex()] != viewIndex) {
						this.getColumnModel().moveColumn(viewIndex,
								positions[column.getModelIndex()]);
						changed = true;
					}
				}
			} while (changed && attempts < this.getColumnCount());

			if (changed) {
				// still moving columns after the last allowed pass
				log.info("Gave up trying to move " + this.columnStatesProperty + " columns to postions: "
						+ Arrays.toString(positions));
			}
		} catch (RuntimeException re) {
			// Any runtime failure is logged, and the columns are left wherever the last move put
			// them.
			log.info(
					"Unexpected error moving " + this.columnStatesProperty + " columns to postions: " + Arrays.toString(positions), re);
		}

	}

	final void saveColumnStates() {
		// Positions are captured from the table only when none are stored yet; every call then
		// notifies the listeners with the live column model.
		if (!this.columnStates.hasPositions()) {
			// capture the current positions the first time
			this.columnStates.capturePositions(this);
		}

		this.columnStates.notifyColumnsChanged(this.getColumnModel());
	}

	private void addColumnListener(TableColumn column) {

		// Each column gets its own watcher, which saves the states after the user resizes it.
		column.addPropertyChangeListener(new ColumnWidthWatcher(this, column));
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		JTableHeader jTableHeader = super.createDefaultTableHeader();
		jTableHeader.setOpaque(false);
		// Every header cell defaults to the shared left-aligned renderer unless a column sets its
		// own.
		jTableHeader.setDefaultRenderer(CharlesDefaultTableHeaderCellRenderer.LEFT);
		return jTableHeader;
	}

}
