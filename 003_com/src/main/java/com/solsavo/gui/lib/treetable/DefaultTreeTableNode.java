package com.solsavo.gui.lib.treetable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree table row with a name (column 0, the tree) and a value (column 1).
 */
public class DefaultTreeTableNode extends DefaultMutableTreeNode implements TreeTableNode {

	private String name;
	private Object value;

	public DefaultTreeTableNode() {
		this(null, null);
	}

	public DefaultTreeTableNode(String name) {
		this(name, null);
	}

	public DefaultTreeTableNode(String name, Object value) {
		super(name);
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setUserObject(name);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * An array value holds the values of the columns after the tree column, one each.
	 */
	@Override
	public Object getValueAt(int column) {
		if (value instanceof Object[] values) {
			return column == 0 ? this : column <= values.length ? values[column - 1] : null;
		}
		return column == 0 ? this : column == 1 ? value : null;
	}

	@Override
	public int indexOf(MutableTreeNode child) {
		return getIndex(child);
	}

	public boolean contains(MutableTreeNode child) {
		return child != null && child.getParent() == this;
	}

	public boolean isEmpty() {
		return getChildCount() == 0;
	}

	/**
	 * Inserts child just after the given sibling, or first when the sibling is not a child.
	 */
	public void insertChildAfter(MutableTreeNode child, MutableTreeNode after) {
		insert(child, after == null ? 0 : getIndex(after) + 1);
	}

	@Override
	public String toString() {
		return name;
	}
}
