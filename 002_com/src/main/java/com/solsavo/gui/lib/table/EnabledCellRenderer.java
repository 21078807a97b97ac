/*
 * Decorating renderer that delegates painting to an existing cell or header renderer and then sets
 * the returned component's enabled state to match the table. The static installers wrap the
 * table's current default renderer for a column class or for the header, and do nothing when there
 * is none.
 */
package com.solsavo.gui.lib.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class EnabledCellRenderer implements TableCellRenderer {
    private final TableCellRenderer delegate;

    private EnabledCellRenderer(TableCellRenderer delegate) {
        this.delegate = delegate;
    }

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The flag is set on every call because the delegate may hand back the same component for
        // each cell, so a state left from one table state must not linger.
        Component component = this.delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        component.setEnabled(table.isEnabled());
        return component;
    }

    public static void installRendererForClass(JTable table, Class<?> columnClass) {
        TableCellRenderer renderer;
        // A class with no default renderer is left untouched rather than wrapping null.
        if ((renderer = table.getDefaultRenderer(columnClass)) != null) {
            table.setDefaultRenderer(columnClass, new EnabledCellRenderer(renderer));
        }

    }

    public static void installHeaderRenderer(JTable table) {
        if (table.getTableHeader() != null) {
            TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
            EnabledCellRenderer enabledRenderer = new EnabledCellRenderer(renderer);
            table.getTableHeader().setDefaultRenderer(enabledRenderer);
            // The header renderer only reads table.isEnabled() while painting, so a listener on
            // the table's enabled property is registered alongside it.
            table.addPropertyChangeListener("enabled", new EnabledPropertyListener(table));
        }

    }
}
