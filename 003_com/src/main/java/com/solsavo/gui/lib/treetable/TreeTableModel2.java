package com.solsavo.gui.lib.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have one value per table column; shown by {@link JTreeTable}.
 * A column whose class is {@code TreeTableModel2.class} or {@code TreeTableModel.class} shows the tree.
 */
public interface TreeTableModel2 extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class<?> getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}
