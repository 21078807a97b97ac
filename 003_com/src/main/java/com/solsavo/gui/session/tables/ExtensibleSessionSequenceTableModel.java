/*
 * Extends the session sequence table model with user-configured header columns appended after the
 * built-in ones. The column list is a CustomColumns object kept as a property of the user
 * interface configuration. Every column-indexed method splits at baseColumnCount: lower indexes go
 * to the superclass, and index col at or above it maps to custom column col - baseColumnCount.
 * Adding or removing a column fires fireTableStructureChanged so that listeners rebuild their
 * columns.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.CharlesContext;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionProvider;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

@SuppressWarnings("serial")
public class ExtensibleSessionSequenceTableModel extends SessionSequenceTableModel {

	/**
	 * Where a custom column takes its header value from. The constant names are stored in the
	 * configuration (CustomColumnSerializer), so they must not be renamed.
	 */
	public enum ColumnType {
		REQUEST_HEADER("Request Header"),
		RESPONSE_HEADER("Response Header");

		private final String displayName;

		ColumnType(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	private final CustomColumns config;
	@Getter private final int baseColumnCount;
	
	public ExtensibleSessionSequenceTableModel(List<ModelNode2> txns) {
		super(txns);
		
		CustomColumns config;
		// When the property is absent, an empty CustomColumns is created and stored, so later
		// readers of the property get this same object.
		if ((config = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getProperty("ExtensibleSessionSequenceTableModel.CUSTOM_COLUMNS", CustomColumns.class)) == null) {
			config = new CustomColumns();
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setProperty("ExtensibleSessionSequenceTableModel.CUSTOM_COLUMNS", config);
		}
		
		this.config = config;
		
		// Uses super.getColumnCount, because this class's own override adds the custom columns.
		// With ten built-in fields, baseColumnCount is 10 and the first custom column is index 10.
		baseColumnCount = super.getColumnCount();
	}
	
	public void addColumn(CustomColumn col) {
		config.getColumns().add(col);
		
		fireTableStructureChanged();
	}
	
	/**
	 * columnIndex is a model index and must be at least baseColumnCount; a smaller one gives a
	 * negative list index and throws. With a base of 10, index 12 removes the third custom column.
	 */
	public void removeColumn(int columnIndex) {
		config.getColumns().remove(columnIndex - baseColumnCount);
		
		fireTableStructureChanged();
	}
	
	@Override
	public int getColumnCount() {
		return super.getColumnCount() + config.getColumns().size();
	}
	
	@Override
	public int[] getInitialPositions() {
		int[] existing = super.getInitialPositions();
		// Arrays.copyOf returns a new array, so the superclass's static position array stays
		// unchanged while the new tail slots are filled.
		int[] retVal = Arrays.copyOf(existing, existing.length + config.getColumns().size());
		// Starting at -1 gives the first custom column position 0 if no built-in column has a
		// position. If built-in positions reach 9, two custom columns get positions 10 and 11.
		int latestIndex = -1;
		for (int x : existing) {
			if (x > latestIndex) {
				latestIndex = x;
			}
		}

		// custom columns are placed after the highest existing position
		for (int idx = existing.length; idx < retVal.length; idx++) {
			retVal[idx] = ++latestIndex;
		}
		
		return retVal;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		// Custom cells hold header text or null, so they are typed as String.
		if (col >= baseColumnCount) {
			return String.class;
		}
		return super.getColumnClass(col);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int col) {
		// Custom columns are read-only, and these indexes are never passed to the superclass's
		// field array.
		if (col >= baseColumnCount) {
			return false;
		}
		return super.isCellEditable(rowIndex, col);
	}

	private CustomColumn getCustomColumn(int col) {
		return config.getColumns().get(col - baseColumnCount);
	}
	
	@Override
	public String getColumnName(int col) {
		if (col >= baseColumnCount) {
			return getCustomColumn(col).getName();
		}
		return super.getColumnName(col);
	}

	@Override
	public String getColumnFullName(int col) {
		if (col >= baseColumnCount) {
			return getCustomColumn(col).getName();
		}
		return super.getColumnFullName(col);
	}

	@Override
	public Object getValueAt(int col, ModelNode2 node) {
		// Custom values come from the row's transaction. Column -1 is below baseColumnCount and
		// still reaches the superclass, which returns the node itself.
		if (col >= baseColumnCount) {
			if (node instanceof TransactionProvider) {
				return getCustomColumn(col).getValue(((TransactionProvider)node).getTransaction());
			} else if (node instanceof TransactionRecord) {
				return getCustomColumn(col).getValue(((TransactionRecord)node));
			}
		}
		return super.getValueAt(col, node);
	}

	/**
	 * For custom columns, this method and the sizing methods below give no measuring, no reference
	 * value, no width hints, no width cap and a grow weight of zero.
	 */
	@Override
	public boolean measureColumnValues(int col) {
		if (col >= baseColumnCount) {
			return false;
		}
		return super.measureColumnValues(col);
	}

	@Override
	public Object referenceValue(int col) {
		if (col >= baseColumnCount) {
			return null;
		}
		return super.referenceValue(col);
	}

	@Override
	public Integer minWidth(int col) {
		if (col >= baseColumnCount) {
			return null;
		}
		return super.minWidth(col);
	}

	@Override
	public Integer preferredWidth(int col) {
		if (col >= baseColumnCount) {
			return null;
		}
		return super.preferredWidth(col);
	}

	@Override
	public boolean preferredWidthIsMaxWidth(int col) {
		if (col >= baseColumnCount) {
			return false;
		}
		return super.preferredWidthIsMaxWidth(col);
	}

	@Override
	public float growWeight(int col) {
		if (col >= baseColumnCount) {
			return 0;
		}
		return super.growWeight(col);
	}
}
