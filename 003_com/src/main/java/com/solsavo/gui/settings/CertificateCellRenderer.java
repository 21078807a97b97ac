/*
 * Renders certificate table cells by passing each call to a wrapped renderer, and shows a red "No
 * Certificate" text in place of a null value.
 */
package com.solsavo.gui.settings;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class CertificateCellRenderer implements TableCellRenderer {

    private TableCellRenderer delegate;

    /**
     * The panel argument is only null-checked and not stored; the delegate renderer is kept as
     * given.
     */
    CertificateCellRenderer(ClientSSLCertificatesSettingsPanel in, TableCellRenderer field) {
        this.delegate = field;
        Objects.requireNonNull(in);
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        Component component;
        if (value == null) {
            component = delegate.getTableCellRendererComponent(table, "No Certificate", isSelected, hasFocus, row, column);
            component.setForeground(Color.RED);
        } else {
            component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Resetting the foreground to null matters when the delegate reuses one component for
            // many cells, which would otherwise keep the red set for an earlier null cell.
            component.setForeground(null);
        }
        return component;
    }
}
