/*
 * Wraps an existing TableCellRenderer so each rendered component's enabled state follows its
 * table's, making cells or headers look disabled when the table is. One install replaces the
 * table's default renderer for a class. The other replaces the header's default renderer and
 * registers a listener that repaints the header when the table's "enabled" property changes.
 */
package com.solsavo.gui.lib.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class EnabledTableCellRenderer implements TableCellRenderer {

    private final TableCellRenderer delegate;

    private EnabledTableCellRenderer(TableCellRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object o, boolean b, boolean b1, int i, int columnIndex) {
        // The delegate does all rendering; only the enabled state is changed afterwards.
        Component component = this.delegate.getTableCellRendererComponent(table, o, b, b1, i, columnIndex);
        component.setEnabled(table.isEnabled());
        return component;
    }

    public static void install(JTable table, Class<?> clazz) {
        TableCellRenderer tableCellRenderer;
        // When no renderer is found for the class, nothing is installed.
        if ((tableCellRenderer = table.getDefaultRenderer(clazz)) != null) {
            EnabledTableCellRenderer newRenderer = new EnabledTableCellRenderer(tableCellRenderer);
            table.setDefaultRenderer(clazz, newRenderer);
        }
    }

    public static void install(JTable table) {
        // Without a header nothing is wrapped and no repaint listener is added.
        if (table.getTableHeader() != null) {
            TableCellRenderer delegate = table.getTableHeader().getDefaultRenderer();
            EnabledTableCellRenderer newRenderer = new EnabledTableCellRenderer(delegate);
            table.getTableHeader().setDefaultRenderer(newRenderer);
            table.addPropertyChangeListener("enabled", new HeaderRepaintListener(table));
        }
    }
}
