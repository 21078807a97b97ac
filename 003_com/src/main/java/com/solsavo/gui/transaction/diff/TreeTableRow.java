/*
 * Rows come from a single recursive pre-order walk, so every parent precedes its descendants and
 * siblings keep the model's child order. Column values are copied into each row once, so later
 * changes to the model do not show in rows already built.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.lib.treetable.TreeTableModel2;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * One row of a flattened TreeTableModel2, holding its node, parent and the column values read when
 * the row was built.
 */
public final class TreeTableRow {
    @Getter
    final Object value;
    @Getter
    private final TreeTableRow parent;
    @Getter
    final int  depth;
    /**
     * Position among the parent's children, as passed to getChild.
     */
    private final int index;
    @Getter
    final Object [] values;

    // Flattens the model into rows in depth-first order, starting with the root
    public static List<TreeTableRow> collectRows(TreeTableModel2 model) {
        List<TreeTableRow> rows = new ArrayList<>();
        Object root = model.getRoot();
        // The root row gets a null parent, depth 0 and index -1.
        TreeTableRow row = new TreeTableRow(root, null, -1, model);
        appendRow(row, rows, model);
        return rows;
    }

    private static void appendRow(TreeTableRow row, List<TreeTableRow> weighedRows, TreeTableModel2 model) {
        weighedRows.add(row);
        // Recursion takes one call per tree level, so stack use grows with the depth of the tree.
        int childCount = model.getChildCount(row.value);
        for (int i=0; i<childCount; i++) {
            Object child = model.getChild(row.value, i);
            TreeTableRow childRow = new TreeTableRow(child, row, i, model);
            appendRow(childRow, weighedRows, model);
        }
    }

    private TreeTableRow(Object value, TreeTableRow parent, int index, TreeTableModel2 model) {
        this.value = value;
        this.parent = parent;
        this.index = index;
        // Example: a grandchild of the root gets depth 0 + 1 + 1 = 2.
        this.depth = parent != null ? parent.depth + 1 : 0;
        int columnCount = model.getColumnCount();
        this.values = new Object[columnCount];
        for (int c=0; c<columnCount; c++)
            values[c] = model.getValueAt(value, c);
    }

    /**
     * Example: a node "n" with column values a and b prints as "n:a,b"; a model with no columns
     * prints "n:".
     */
    public @Override String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(value);
        sb.append(':');
        for (int i=0; i<values.length; i++) {
            sb.append(values[i]);
            if (i+1 < values.length)
                sb.append(',');
        }
        return sb.toString();
    }
}
