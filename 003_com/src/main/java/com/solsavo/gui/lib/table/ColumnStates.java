/*
 * Holds a saved column layout for the configuration, recording for each model column the view
 * position it had, together with listeners that are passed a column model when notifyListeners
 * runs. hasPositions tells whether a layout is stored; columnCount reads the array and so needs
 * one.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.config.ConfigMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class ColumnStates implements ConfigMarker {
	/**
	 * Indexed by model column; each entry is that column's view index, or -1 when the column is
	 * hidden.
	 */
	int[] positions;
	@Getter(AccessLevel.NONE)
	private final transient List<ColumnModelListener> listeners = new ArrayList<>();

	public final void savePositions(JTable table) {
		var count = table.getModel().getColumnCount();
		positions = new int[count];
		for (var index =0;index<count;index++) {
			// A column missing from the view gives a negative index, stored as -1. Example: model
			// columns 0, 1, 2 with 1 hidden and 2 shown before 0 give [1, -1, 0].
			var position = table.convertColumnIndexToView(index);
			if (position < 0) {
				positions[index] = -1;
			} else {
				positions[index] = position;
			}
		}
	}

	public final void clearPositions() {
		positions = null;
	}

	public final boolean hasPositions() {
		return positions != null;
	}

	public final int columnCount() {
		return positions.length;
	}

	public final void notifyListeners(TableColumnModel columnModel) {
		for (ColumnModelListener listener : listeners) {
			listener.notifyListeners(columnModel);
		}
	}

	public final void addListener(ColumnModelListener listener) {
		this.listeners.add(listener);
	}

	public final void removeListener(ColumnModelListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public String toString() {
		return "MemoryJTable.ColumnStates(positions=" + Arrays.toString(getPositions()) + ", listeners="
				+ listeners + ")";
	}
}
