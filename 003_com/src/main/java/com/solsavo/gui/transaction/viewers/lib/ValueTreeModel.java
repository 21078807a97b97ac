package com.solsavo.gui.transaction.viewers.lib;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel;

/**
 * Base tree-table model used by the transaction viewers. Provides the standard
 * three columns (Name/Type/Value), null-safe wrapper unwrapping, and default
 * type naming and value formatting; subclasses implement {@link #childAt} and
 * {@link #childCountOf} to supply the tree structure.
 */
public abstract class ValueTreeModel extends TreeTableModel {

    public ValueTreeModel(Object root) {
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
        }

        // Wrappers can nest. While unwrapping, the first non-null label (Type column) or extra
        // (Value column) wins; otherwise the innermost plain value is shown.
        while (node != null && (node instanceof ValueNode)) {
            final ValueNode casted = (ValueNode) node;

            if (column == 1 && casted.getLabel() != null) {
                return casted.getLabel();
            } else if (column == 2 && casted.getExtra() != null) {
                return casted.getExtra();
            }

            node = casted.getValue();
        }

        if (node != null) {
            if (column == 1) {
                return typeNameOf(node);
            }
            return formatValue(node);
        }
        // A null innermost value shows "Null" as its type and an empty Value cell.
        if (column == 1) {
            return "Null";
        }
        return "";
    }

    /**
     * @return the human-readable type name displayed in the Type column for
     *         the (already unwrapped) value node
     */
    protected String typeNameOf(Object node) {
        if (node instanceof Boolean) {
            return "Boolean";
        } else if (node instanceof String) {
            return "String";
        } else if (node instanceof Integer) {
            return "Integer";
        } else if (node instanceof Long) {
            return "Long";
        } else if (node instanceof Number) {
            return "Number";
        } else if (node instanceof Date) {
            return "Date";
        }
        return node.getClass()
                   .getName();
    }

    /**
     * @return the formatted Value column text for the (already unwrapped)
     *         value node, or null for collections
     */
    protected Object formatValue(Object value) {
        if (value instanceof Number) {
            // Returns a fixed "NaN" so the text does not depend on the locale's NaN symbol.
            if (value instanceof Double && ((Double) value).isNaN()) {
                return "NaN";
            }
            // Uses the default locale with no grouping and unlimited fraction digits, so 1234567
            // shows as "1234567" and 2.5 as "2.5", never "1,234,567" or a rounded value.
            final DecimalFormat format = new DecimalFormat();
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(Integer.MAX_VALUE);
            format.setMinimumIntegerDigits(1);
            format.setMaximumIntegerDigits(Integer.MAX_VALUE);
            format.setGroupingUsed(false);
            return format.format(value);
        } else if (value instanceof Collection) {
            // Collections have no Value text of their own.
            return null;
        }
        return value.toString();
    }

    @Override
    public final Object getChild(Object node, int i) {
        // Subclasses always receive the unwrapped value, never a ValueNode.
        while (node instanceof ValueNode) {
            node = ((ValueNode) node).getValue();
        }
        return childAt(node, i);
    }

    /**
     * @return child i of the (already unwrapped) node
     */
    protected abstract Object childAt(Object node, int i);

    @Override
    public final int getChildCount(Object node) {
        // Unwrapped the same way as getChild so counts and children describe the same node.
        while (node instanceof ValueNode) {
            node = ((ValueNode) node).getValue();
        }
        return childCountOf(node);
    }

    /**
     * @return the child count of the (already unwrapped) node
     */
    protected abstract int childCountOf(Object node);

}
