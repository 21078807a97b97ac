package com.solsavo.gui.lib.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A table whose first (tree) column shows a {@link JTree} over a {@link TreeTableModel2}; the
 * other columns show the values of the node in each visible row.
 */
public class JTreeTable extends JTable {

	/** The tree that paints the tree column and keeps the expansion state. */
	protected TreeTableCellRenderer tree;

	public JTreeTable(TreeTableModel2 treeTableModel) {
		super();
		tree = new TreeTableCellRenderer(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultRenderer(TreeTableModel2.class, tree);
		TreeTableCellEditor editor = new TreeTableCellEditor();
		setDefaultEditor(TreeTableModel.class, editor);
		setDefaultEditor(TreeTableModel2.class, editor);

		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		if (tree.getRowHeight() < 1) {
			setRowHeight(18);
		}
		addKeyListener(new TreeKeyForwarder(this));
	}

	static boolean isTreeColumnClass(Class<?> c) {
		return c == TreeTableModel.class || c == TreeTableModel2.class;
	}

	public JTree getTree() {
		return tree;
	}

	public TreeTableModel2 getTreeTableModel() {
		return ((TreeTableModelAdapter) getModel()).treeTableModel;
	}

	public void setTreeTableModel(TreeTableModel2 treeTableModel) {
		tree.setModel(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
	}

	/**
	 * The node shown in the given view row, or null.
	 */
	public Object nodeForRow(int row) {
		TreePath path = tree.getPathForRow(row);
		return path == null ? null : path.getLastPathComponent();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		if (tree != null) {
			tree.updateUI();
		}
	}

	/**
	 * The tree column is edited only to pass events on to the tree, so it never shows as editing.
	 */
	@Override
	public int getEditingRow() {
		return editingColumn >= 0 && isTreeColumnClass(getColumnClass(editingColumn)) ? -1 : editingRow;
	}

	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(getRowHeight());
		}
	}

	/**
	 * The tree that renders the tree column: one instance paints every row, shifted to the row asked for.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		protected int visibleRow;

		public TreeTableCellRenderer(TreeModel model) {
			super(model);
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		@Override
		public void setRowHeight(int rowHeight) {
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (JTreeTable.this.getRowHeight() != rowHeight) {
					JTreeTable.this.setRowHeight(getRowHeight());
				}
			}
		}

		@Override
		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		@Override
		protected javax.swing.event.TreeModelListener createTreeModelListener() {
			return new TreeExpansionHandler(this);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			visibleRow = row;
			return this;
		}

		/**
		 * Makes the tree's model listener class reachable for {@link TreeExpansionHandler}.
		 */
		public class ModelHandler extends TreeModelHandler {
		}
	}

	/**
	 * Passes mouse events in the tree column on to the tree (to expand and collapse) and never edits.
	 */
	public class TreeTableCellEditor extends DummyCellEditor implements TableCellEditor {

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return tree;
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent me) {
				for (int counter = getColumnCount() - 1; counter >= 0; counter--) {
					if (isTreeColumnClass(getColumnClass(counter))) {
						MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
								me.getX() - getCellRect(0, counter, true).x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
						tree.dispatchEvent(newME);
						break;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Keeps the tree's selection and the table's row selection the same.
	 */
	public class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

		protected boolean updatingListSelectionModel;

		public ListToTreeSelectionModelWrapper() {
			getListSelectionModel().addListSelectionListener(new SelectionSyncListener(this));
		}

		ListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		@Override
		public void resetRowSelection() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					super.resetRowSelection();
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}

		protected void updateSelectedPathsFromSelectedRows() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					int min = listSelectionModel.getMinSelectionIndex();
					int max = listSelectionModel.getMaxSelectionIndex();
					clearSelection();
					if (min != -1 && max != -1) {
						for (int counter = min; counter <= max; counter++) {
							if (listSelectionModel.isSelectedIndex(counter)) {
								TreePath selPath = tree.getPathForRow(counter);
								if (selPath != null) {
									addSelectionPath(selPath);
								}
							}
						}
					}
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}
	}
}
