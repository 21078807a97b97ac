/*
 * Three-column tree-table model (Name, Type, Value) over values that may be wrapped in
 * PropertyNode objects. Column 0 returns the node itself. The other columns and the child methods
 * unwrap PropertyNode chains until a plain value remains. They then describe that value with
 * getTypeName and formatValue, or ask the subclass for its children through getChildOf and
 * getChildCountOf.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel2;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

public abstract class ValueTreeTableModel extends TreeTableModel {
	public ValueTreeTableModel(Object root) {
		super(root);
	}

	@Override
	public final int getColumnCount() {
		return 3;
	}

	@Override
	public final Class<?> getColumnClass(int column) {
		switch (column) {
			case 0:
				return TreeTableModel2.class;
			default:
				return String.class;
		}
	}

	@Override
	public final String getColumnName(int column) {
		if (column == 0) {
			return "Name";
		} else if (column == 1) {
			return "Type";
		} else {
			return "Value";
		}
	}

	@Override
	public final Object getValueAt(Object node, int column) {
		if (column == 0) {
			return node;
		} else {
			// Walks nested PropertyNodes, stopping early at an explicit type for column 1 or an
			// extra for column 2; a null inner value shows as type Null with an empty value.
			while (node != null && node instanceof PropertyNode) {
				PropertyNode property = (PropertyNode) node;
				if (column == 1 && property.getType() != null) {
					return property.getType();
				} else if (column == 2 && property.getExtra() != null) {
					return property.getExtra();
				} else {
					node = property.getValue();
				}
			}
			if (node != null) {
				if (column == 1) {
					return getTypeName(node);
				} else {
					return formatValue(node);
				}
			} else {
				if (column == 1) {
					return "Null";
				} else {
					return "";
				}
			}
		}
	}

	protected String getTypeName(Object value) {
		if (value instanceof Boolean) {
			return "Boolean";
		} else if (value instanceof String) {
			return "String";
		} else if (value instanceof Integer) {
			return "Integer";
		} else if (value instanceof Long) {
			return "Long";
		} else if (value instanceof Number) {
			return "Number";
		} else if (value instanceof Date) {
			return "Date";
		} else {
			// Other types fall back to the fully qualified class name.
			return value.getClass().getName();
		}
	}

	@SuppressWarnings("boxing")
	protected Object formatValue(Object value) {
		// Numbers are written in full in the default locale without grouping or exponent, so
		// 1234567.5 gives 1234567.5 in an English locale rather than 1,234,567.5; a double NaN
		// gives NaN, and collections give null.
		if (value instanceof Number) {
			if (value instanceof Double && ((Double) value).isNaN()) {
				return "NaN";
			} else {
				DecimalFormat format;
				(format = new DecimalFormat()).setMinimumFractionDigits(0);
				format.setMaximumFractionDigits(Integer.MAX_VALUE);
				format.setMinimumIntegerDigits(1);
				format.setMaximumIntegerDigits(Integer.MAX_VALUE);
				format.setGroupingUsed(false);
				return format.format(value);
			}
		} else if (value instanceof Collection) {
			return null;
		} else {
			return value.toString();
		}
	}

	@Override
	public final Object getChild(Object node, int index) {
		// Children come from the unwrapped value, so a PropertyNode has the same children as the
		// value it holds.
		while (node instanceof PropertyNode) {
			node = ((PropertyNode) node).getValue();
		}
		return getChildOf(node, index);
	}

	protected abstract Object getChildOf(Object parent, int index);

	@Override
	public final int getChildCount(Object node) {
		while (node instanceof PropertyNode) {
			node = ((PropertyNode) node).getValue();
		}

		return getChildCountOf(node);
	}

	protected abstract int getChildCountOf(Object parent);
}
