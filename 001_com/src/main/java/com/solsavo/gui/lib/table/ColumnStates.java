/*
 * Holds a table's saved column layout as configuration data. positions maps each model column
 * index to its view index, with -1 for a hidden column. It is null when nothing has been captured.
 * A separate list of listeners is notified on request. equals and hashCode compare positions only.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.config.ConfigMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class ColumnStates implements ConfigMarker {
	int[] positions;
	
	/**
	 * Transient and excluded from equals and hashCode; only positions form the saved state.
	 */
	private final transient List<ColumnModelListener> listeners = new ArrayList<>();
	
	/**
	 * Replaces positions with one entry per model column. For example, four model columns shown in
	 * view order 3,0,1 with column 2 hidden give [1,2,-1,0].
	 */
	public final void capturePositions(final JTable table) {
		final int modelCount = table.getModel().getColumnCount();
		this.positions = new int[modelCount];
		for (int ii = 0; ii < modelCount; ++ii) {
			final int viewIndex = table.convertColumnIndexToView(ii);
			// hidden columns are stored as -1
			if (viewIndex < 0) {
				this.positions[ii] = -1;
			} else {
				this.positions[ii] = viewIndex;
			}
		}
	}
	
	public final void clearPositions() {
		this.positions = null;
	}
	
	public final boolean hasPositions() {
		return this.positions != null;
	}
	
	/**
	 * Valid only after positions are set; with null positions this throws NullPointerException.
	 */
	public final int getColumnCount() {
		return this.positions.length;
	}
	
	/**
	 * Listeners run in the order added; one registered twice is called twice.
	 */
	public final void notifyColumnsChanged(final TableColumnModel model) {
		for (final ColumnModelListener listener : this.listeners) {
			listener.columnsChanged(model);
		}
	}
	
	public final void addListener(final ColumnModelListener listener) {
		this.listeners.add(listener);
	}
	
	public final void removeListener(final ColumnModelListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Returns the live array rather than a copy, so changes made by callers alter this state.
	 */
	public int[] getPositions() {
		return this.positions;
	}
	
	public void setPositions(final int[] positions) {
		this.positions = positions;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ColumnStates other)) {
			return false;
		}
		if (!Arrays.equals(getPositions(), other.getPositions())) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Null positions hash to 59, and two instances with null positions are equal.
		return 59 + Arrays.hashCode(getPositions());
	}
	
	@Override
	public String toString() {
		return "MemoryJTable.ColumnStates(positions=" + Arrays.toString(getPositions()) + ", listeners=" + this.listeners + ")";
	}
}
