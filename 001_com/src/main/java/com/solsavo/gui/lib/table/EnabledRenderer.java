/*
 * Decorates an existing cell renderer so that each component it returns takes the table's enabled
 * state, which greys out cells and headers of a disabled table. The two static helpers install the
 * wrapper either as the default renderer for a column class or as the header's default renderer.
 */
package com.solsavo.gui.lib.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public final class EnabledRenderer implements TableCellRenderer {

    private final TableCellRenderer delegate;

    /**
     * Private, so instances are made only through the two static wrap methods.
     */
    private EnabledRenderer(TableCellRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        Component c = this.delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        c.setEnabled(table.isEnabled());
        return c;
    }

    public static void wrapDefaultRenderer(JTable table, Class<?> columnClass) {
        TableCellRenderer defaultRenderer = table.getDefaultRenderer(columnClass);
        // If the table has no renderer for that class, there is nothing to wrap and the table is
        // left unchanged.
        if (defaultRenderer != null) {
            table.setDefaultRenderer(columnClass, new EnabledRenderer(defaultRenderer));
        }
    }

    public static void wrapHeaderRenderer(JTable table) {
        JTableHeader header = table.getTableHeader();
        if (header == null) {
            return;
        }
        TableCellRenderer renderer = header.getDefaultRenderer();
        EnabledRenderer enabledRenderer = new EnabledRenderer(renderer);
        header.setDefaultRenderer(enabledRenderer);
        // The listener is registered only for the table's "enabled" property, so it hears about
        // changes in the table's enabled state.
        table.addPropertyChangeListener("enabled", new HeaderRepaintListener(table));
    }

}
