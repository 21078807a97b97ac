/*
 * Three-column tree table model (Name, Type, Value) over nodes that may be wrapped in chains of
 * NamedValue. Column 0 returns the node itself. The other columns unwrap the chain and take the
 * first explicit type or extra they meet, or else derive text from the innermost value. Child
 * lookup and counting unwrap the same way before calling the subclass hooks.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

public abstract class PropertyTreeTableModel extends TreeTableModel {
	public PropertyTreeTableModel(Object root) {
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
				return TreeTableModel.class;
			default:
				return String.class;
		}

	}

	@Override
	public final String getColumnName(int column) {
		if (column == 0)
			return "Name";
		if (column == 1)
			return "Type";

		return "Value";
	}

	@Override
	public final Object getValueAt(Object node, int column) {
		if (column == 0)
			return node;

		Object value = node;

		while (value != null && value instanceof NamedValue nv) {
			if (column == 1 && nv.getType() != null)
				return nv.getType();
			else if (column == 2 && nv.getExtra() != null)
				return nv.getExtra();
			value = nv.getValue();
		}

		if (value != null) {
			if (column == 1)
				return typeName(value);
			else
				// noinspection ConstantConditions
				return formatValue(value);
		} else if (column == 1)
			return "Null";
		else
			return "";
	}

	/**
	 * Integer and Long are tested before Number, so other numbers report "Number"; any unlisted
	 * class reports its full class name.
	 */
	protected String typeName(Object value) {
		// noinspection ConstantConditions
		if (value instanceof Boolean)
			return "Boolean";
		if (value instanceof String)
			return "String";

		if (value instanceof Integer)
			return "Integer";
		if (value instanceof Long)
			return "Long";
		if (value instanceof Number)
			return "Number";

		if (value instanceof Date)
			return "Date";

		return value.getClass().getName();
	}

	/**
	 * A Double NaN returns "NaN" first. Other numbers use DecimalFormat with no grouping and
	 * unlimited fraction digits, so 1234567.25 prints without thousands separators in the default
	 * locale's decimal symbol. Collections give null.
	 */
	protected Object formatValue(Object value) {
		if (value instanceof Number) {
			if (value instanceof Double && ((Double) value).isNaN())
				return "NaN";
			var nf = new DecimalFormat();
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(Integer.MAX_VALUE);
			nf.setMinimumIntegerDigits(1);
			nf.setMaximumIntegerDigits(Integer.MAX_VALUE);
			nf.setGroupingUsed(false);
			return nf.format(value);
		}

		if (value instanceof Collection<?>)
			return null;

		return value.toString();
	}

	@Override
	public final Object getChild(Object node, int index) {
		while (node instanceof NamedValue)
			node = ((NamedValue) node).getValue();
		return childAt(node, index);
	}

	protected abstract Object childAt(Object parent, int index);

	@Override
	public final int getChildCount(Object node) {
		while (node instanceof NamedValue)
			node = ((NamedValue) node).getValue();
		return childCountOf(node);
	}

	protected abstract int childCountOf(Object node);

}
