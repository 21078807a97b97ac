/*
 * Renders table cells through a wrapped renderer, showing the text "No Certificate" in red when a
 * cell's value is null and the value itself otherwise.
 */
package com.solsavo.gui.settings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class CertificateCellRenderer implements TableCellRenderer {
	private TableCellRenderer delegate;
	private ClientSSLCertificatesSettingsPanel panel;
	CertificateCellRenderer(ClientSSLCertificatesSettingsPanel panel, TableCellRenderer delegate) {
		this.panel = panel;
		this.delegate = delegate;
	}
	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int col) {
		if(value == null) {
			Component component = delegate.getTableCellRendererComponent(table, "No Certificate", isSelected, hasFocus, row, col);
			component.setForeground(Color.RED);
			return component;
		} else {
			Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// Clears the red foreground, since a delegate may return the same component for every
			// cell and the colour would otherwise carry over to later non-null cells.
			component.setForeground(null);
			return component;
		}
	}
}
