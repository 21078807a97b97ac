/*
 * Presents a list of session nodes as a Swing table with one column per TransactionField constant,
 * where the column index is the constant's ordinal. Column type, name, editability, widths and
 * reference value are all delegated to that field, while cell values are read from the node at the
 * row index. The node list is held by reference, so whoever changes it must fire the matching row
 * events. Starting column positions live in a static array shared by every instance.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.ColumnInfoTableModel;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionProvider;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SessionSequenceTableModel extends AbstractTableModel implements SizedTableModel, ColumnInfoTableModel {

	private final static TransactionField[] fields = TransactionField.values();
	/**
	 * Indexed by field ordinal; -1 marks a field that is given no starting position.
	 */
	private final static int[] initialPositions = new int[fields.length];

	private final List<ModelNode2> modelNodes;

	SessionSequenceTableModel(final List<ModelNode2> modelNodes) {
		// Each construction rewrites the shared array with the same values. ICON goes to 0,
		// HTTP_STATUS to 1 and so on up to INFO at 9, and every field not named in the switch gets
		// -1.
		for (int i = 0; i < fields.length; i++) {
			switch (fields[i]) {
			case ICON:
				initialPositions[i] = 0;
				break;
			case HTTP_STATUS:
				initialPositions[i] = 1;
				break;
			case HTTP_METHOD:
				initialPositions[i] = 2;
				break;
			case HOST:
				initialPositions[i] = 3;
				break;
			case PATH:
				initialPositions[i] = 4;
				break;
			case REQUEST_TIME:
				initialPositions[i] = 5;
				break;
			case DURATION:
				initialPositions[i] = 6;
				break;
			case TOTAL_SIZE:
				initialPositions[i] = 7;
				break;
			case STATUS:
				initialPositions[i] = 8;
				break;
			case INFO:
				initialPositions[i] = 9;
				break;
			default:
				initialPositions[i] = -1;
				break;
			}
		}
		this.modelNodes = modelNodes;
	}

	@Override
	public Class<?> getColumnClass(final int index) {
		return fields[index].getType();
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Editability is decided per node, so the same column can be editable on one row and not
		// on another.
		ModelNode2 modelNode = modelNodes.get(rowIndex);
		return fields[columnIndex].isEditable(modelNode);
	}

	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		ModelNode2 modelNode = modelNodes.get(rowIndex);
		fields[columnIndex].setValue(value, modelNode);
	}

	@Override
	public String getColumnName(final int column) {
		return fields[column].getName();
	}

	@Override
	public String getColumnFullName(final int column) {
		return fields[column].getFullName();
	}

	@Override
	public int getColumnCount() {
		return fields.length;
	}

	@Override
	public int getRowCount() {
		return modelNodes.size();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		ModelNode2 modelNode = modelNodes.get(rowIndex);
		return getValueAt(columnIndex, modelNode);
	}

	/**
	 * Column -1 returns the node itself instead of a field value. TransactionProvider is tested
	 * first, so a node implementing both interfaces takes the decorated path; any other node type
	 * throws IllegalArgumentException.
	 */
	public Object getValueAt(final int columnIndex, final ModelNode2 modelNode) {
		if (columnIndex == -1) {
			return modelNode;
		} else {
			TransactionField column = fields[columnIndex];
			if (modelNode instanceof TransactionProvider) {
				return column.getDecoratedTransactionValue((TransactionProvider) modelNode);
			} else if (modelNode instanceof RecordedExchange) {
				return column.get((RecordedExchange) modelNode);
			} else {
				throw new IllegalArgumentException("ModelNode is not acceptable");
			}
		}
	}

	@Override
	public int[] getInitialPositions() {
		return initialPositions;
	}

	@Override
	public Object referenceValue(int column) {
		return fields[column].getReferenceValue();
	}

	@Override
	public Integer minWidth(int column) {
		return fields[column].getMinWidth();
	}

	@Override
	public Integer preferredWidth(int column) {
		return fields[column].getPreferredWidth();
	}

	@Override
	public boolean preferredWidthIsMaxWidth(int column) {
		return fields[column].isPreferredWidthMaxWidth();
	}

	@Override
	public float growWeight(int column) {
		return fields[column].getGrowWeight();
	}

}
