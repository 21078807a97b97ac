package com.solsavo.gui.lib.treetable;

import com.solsavo.gui.session.trees.SelectionPreservingTreeModelEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree table model over {@link TreeNode}s (usually {@link DefaultTreeTableNode}s), with columns added
 * by {@link #addColumn}. Models over other node types extend it and override the tree and column methods.
 */
public class TreeTableModel implements TreeTableModel2 {

	protected Object root;
	protected final EventListenerList listenerList = new EventListenerList();
	private final List<String> columnNames = new ArrayList<>();
	private final List<Class<?>> columnClasses = new ArrayList<>();

	public TreeTableModel(Object root) {
		this.root = root;
	}

	/**
	 * Adds a column: the first is the hierarchical column, the others show values.
	 */
	public void addColumn(String name) {
		addColumn(name, columnNames.isEmpty() ? TreeTableModel.class : Object.class);
	}

	public void addColumn(String name, Class<?> columnClass) {
		columnNames.add(name);
		columnClasses.add(columnClass);
		fireStructureChanged(this, root == null ? null : new Object[] { root }, null, null);
	}

	@Override
	public Object getRoot() {
		return root;
	}

	public void setRoot(Object root) {
		this.root = root;
		fireStructureChanged(this, root == null ? null : new Object[] { root }, null, null);
	}

	@Override
	public Object getChild(Object parent, int index) {
		return parent instanceof TreeNode ? ((TreeNode) parent).getChildAt(index) : null;
	}

	@Override
	public int getChildCount(Object parent) {
		return parent instanceof TreeNode ? ((TreeNode) parent).getChildCount() : 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column < columnClasses.size() ? columnClasses.get(column) : Object.class;
	}

	@Override
	public Object getValueAt(Object node, int column) {
		if (node instanceof TreeTableNode) {
			return ((TreeTableNode) node).getValueAt(column);
		}
		return column == 0 ? node : null;
	}

	/**
	 * The tree column is editable so that its editor can pass mouse events to the tree.
	 */
	@Override
	public boolean isCellEditable(Object node, int column) {
		return JTreeTable.isTreeColumnClass(getColumnClass(column));
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
	}

	/**
	 * Tells listeners that children were inserted under the node at the end of path.
	 */
	public void fireNodesInserted(Object[] path, Object[] children) {
		Object parent = path[path.length - 1];
		int[] indices = new int[children.length];
		for (int i = 0; i < children.length; i++) {
			indices[i] = getIndexOfChild(parent, children[i]);
		}
		fireNodesInserted(this, path, indices, children);
	}

	public void fireNodesRemoved(Object[] path, int[] indices, Object[] children) {
		fireNodesRemoved(this, path, indices, children);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	public void fireNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(0, new TreeModelEvent(source, path, childIndices, children));
	}

	/**
	 * The node at the end of path itself changed.
	 */
	public void fireNodesChanged(Object source, Object[] path) {
		fire(0, new TreeModelEvent(source, path));
	}

	/**
	 * With preserveSelection, the tree of a {@link JTreeTable} keeps its expansion and selection
	 * below the changed nodes (the event is a {@link SelectionPreservingTreeModelEvent}).
	 */
	public void fireNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children, boolean preserveSelection) {
		fire(0, preserveSelection ? new SelectionPreservingTreeModelEvent(source, path, childIndices, children)
				: new TreeModelEvent(source, path, childIndices, children));
	}

	public void fireNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(1, new TreeModelEvent(source, path, childIndices, children));
	}

	public void fireNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(2, new TreeModelEvent(source, path, childIndices, children));
	}

	public void fireStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(3, new TreeModelEvent(source, path, childIndices, children));
	}

	/**
	 * The children of the node changed in any way.
	 */
	public void fireStructureChanged(DefaultTreeTableNode node) {
		fire(3, new TreeModelEvent(this, node.getPath()));
	}

	/**
	 * The whole tree changed (from the root down).
	 */
	public void fireStructureChanged() {
		Object r = getRoot();
		if (r != null) {
			fire(3, new TreeModelEvent(this, new Object[]{r}));
		}
	}

	/**
	 * Subclasses that build their nodes from a source rebuild them here; the base only tells
	 * the listeners that the whole tree changed.
	 */
	public void reload() {
		fireStructureChanged();
	}

	private void fire(int type, TreeModelEvent e) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				TreeModelListener l = (TreeModelListener) listeners[i + 1];
				switch (type) {
					case 0 -> l.treeNodesChanged(e);
					case 1 -> l.treeNodesInserted(e);
					case 2 -> l.treeNodesRemoved(e);
					default -> l.treeStructureChanged(e);
				}
			}
		}
	}
}
