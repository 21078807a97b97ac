/*
 * Presents a TreeTableModel2 to a JTable by mapping each table row to the node on the JTree row of
 * the same index, so the table's row count and order follow the tree's current expansion. Column
 * metadata and cell reads and writes are forwarded to the tree-table model together with that
 * row's node. Expanding or collapsing the tree fires a full table change at once. Model changes
 * reach a TreeTableModelListener registered in the constructor, and delayedFireTableDataChanged
 * posts a TableDataRefreshTask to a later turn of the event queue.
 */
package com.solsavo.gui.lib.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a {@link TreeTableModel2} as a table: one row per visible (expanded) tree row.
 */
public class TreeTableModelAdapter extends AbstractTableModel {

	final TreeTableModel2 treeTableModel;
	private final JTree tree;

	public TreeTableModelAdapter(TreeTableModel2 treeTableModel, JTree tree) {
		this.tree = tree;
		this.treeTableModel = treeTableModel;
		// Expanding or collapsing shifts which node sits on each row below it, so the whole table
		// is invalidated, not single rows.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				fireTableDataChanged();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				fireTableDataChanged();
			}
		});
		treeTableModel.addTreeModelListener(new TreeTableModelListener(this));
	}

	@Override
	public int getColumnCount() {
		return treeTableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return treeTableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return treeTableModel.getColumnClass(column);
	}

	@Override
	public int getRowCount() {
		return tree.getRowCount();
	}

	/**
	 * Gives null for a row the tree does not have, such as an index the table still holds after a
	 * collapse; callers then return null, report the cell as not editable, or drop the write.
	 */
	protected Object nodeForRow(int row) {
		TreePath treePath = tree.getPathForRow(row);
		return treePath == null ? null : treePath.getLastPathComponent();
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object node = nodeForRow(row);
		return node == null ? null : treeTableModel.getValueAt(node, column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		Object node = nodeForRow(row);
		return node != null && treeTableModel.isCellEditable(node, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Object node = nodeForRow(row);
		if (node != null) {
			treeTableModel.setValueAt(value, node, column);
		}
	}

	/**
	 * The tree updates its rows on the same model event, so the table refreshes after it.
	 */
	void delayedFireTableDataChanged() {
		SwingUtilities.invokeLater(new TableDataRefreshTask(this));
	}
}
