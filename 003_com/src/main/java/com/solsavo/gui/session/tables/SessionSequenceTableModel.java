/*
 * Table model whose columns are the TransactionField constants in declaration order and whose rows
 * are a ModelNode2 list kept from the caller. Each cell is read by the column's field: the
 * decorated value for TransactionProvider nodes, the plain value for TransactionRecord nodes.
 * Editing also goes through the field. Column -1 returns the node itself, which lets renderers
 * reach the row's node. Sizing hints come from the fields, and initial positions come from a
 * static map.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.lib.table.ColumnNamesTableModel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionProvider;

import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class SessionSequenceTableModel extends AbstractTableModel implements ColumnNamesTableModel, SizedTableModel {
	/**
	 * Column n is the TransactionField whose ordinal is n.
	 */
	private static final TransactionField[] columns = TransactionField.values();
	/**
	 * Gives each field its initial display position, with -1 for any field not listed; for
	 * example, PATH gets 4.
	 */
	private static final int[] positionMap = new int[columns.length];
	static {
		for (int x = 0; x < columns.length; x++) {
			switch (columns[x]) {
				case ICON:
					positionMap[x] = 0;
					break;
					
				case HTTP_STATUS:
					positionMap[x] = 1;
					break;
					
				case HTTP_METHOD:
					positionMap[x] = 2;
					break;
					
				case HOST:
					positionMap[x] = 3;
					break;
					
				case PATH:
					positionMap[x] = 4;
					break;
					
				case REQUEST_TIME:
					positionMap[x] = 5;
					break;
					
				case DURATION:
					positionMap[x] = 6;
					break;

				case TOTAL_SIZE:
					positionMap[x] = 7;
					break;
					
				case STATUS:
					positionMap[x] = 8;
					break;
					
				case INFO:
					positionMap[x] = 9;
					break;
					
				default:
					positionMap[x] = -1;
					break;
			}
		}
	}
	
	private final List<ModelNode2> modelNodes;
	
	/**
	 * The list is kept, not copied, so rows follow the owner's changes, and the owner must fire
	 * the row events.
	 */
	SessionSequenceTableModel(List<ModelNode2> txns) {
		this.modelNodes = txns;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return columns[col].getType();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int col) {
		// rowIndex is a model row; an index outside the list throws.
		final ModelNode2 node = this.modelNodes.get(rowIndex);
		return columns[col].isEditable(node);
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int col) {
		final ModelNode2 node = this.modelNodes.get(rowIndex);
		columns[col].setValue(aValue, node);
	}

	@Override
	public String getColumnName(int col) {
		return columns[col].getName();
	}

	@Override
	public String getColumnFullName(int col) {
		return columns[col].getFullName();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		return modelNodes.size();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int col) {
		return getValueAt(col, modelNodes.get(rowIndex));
	}
	
	/**
	 * Overload that takes the node directly, so the search filter and the extending model can read
	 * values without a row index.
	 */
	public Object getValueAt(int col, ModelNode2 node) {
		// column -1 yields the node itself
		if (col == -1) {
			return node;
		} else {
			final TransactionField column = columns[col];
			if (node instanceof TransactionProvider) {
				return column.getDecoratedTransactionValue((TransactionProvider) node);
			} else if (node instanceof TransactionRecord) {
				return column.get((TransactionRecord) node);
			} else {
				// Only TransactionProvider and TransactionRecord nodes can be shown.
				throw new IllegalArgumentException("ModelNode is not acceptable");
			}
		}
	}

	@Override
	public int[] getInitialPositions() {
		// Returns the shared static array itself, so callers must not modify it; the extending
		// model copies it before adding entries.
		return positionMap;
	}

	@Override
	public Object referenceValue(int col) {
		return columns[col].getReferenceValue();
	}

	@Override
	public Integer minWidth(int col) {
		return columns[col].getMinWidth();
	}

	@Override
	public Integer preferredWidth(int col) {
		return columns[col].getPreferredWidth();
	}

	@Override
	public boolean preferredWidthIsMaxWidth(int col) {
		return columns[col].isPreferredWidthMaxWidth();
	}

	@Override
	public float growWeight(int col) {
		return columns[col].getGrowWeight();
	}
}
