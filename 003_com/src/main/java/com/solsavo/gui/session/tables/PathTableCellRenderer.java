/*
 * Renders path strings with query-parameter highlighting built by UrlHighlighter. The markup
 * depends on the configured highlight style, whether the table is dark, and whether the row is
 * highlighted. The highlighted flag is set through setHighlighted before each render by a wrapper
 * such as HighlightTableCellRendererWrapper. The raw string is kept for the tooltip.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.CharlesContext;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.lib.table.Highlightable;
import com.solsavo.gui.utils.AppearanceManager;
import com.solsavo.gui.utils.UrlHighlighter;

import java.awt.Component;

import javax.swing.JTable;

@SuppressWarnings("serial")
public class PathTableCellRenderer extends CharlesDefaultTableCellRenderer implements Highlightable {
	private String plainText;
	private boolean highlighted;
	
	@Override
	public void setHighlighted(boolean nv) {
		this.highlighted = nv;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Captured before the superclass call and before the text is replaced with markup, so the
		// tooltip shows the raw path.
		plainText = value instanceof String ? (String)value : null;
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Selected rows and empty values keep the plain text set by the superclass.
		if (!isSelected && plainText != null && !plainText.isEmpty()) {
			UserInterfaceConfiguration.QueryParamHighlightStyle qphs = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getQueryParamHighlight();
			setText(UrlHighlighter.highlightUrlString(plainText, AppearanceManager.isComponentDark(table), qphs, highlighted));
		}
		return this;
	}
	
	@Override
	public String getToolTipText() {
		if (plainText != null && !plainText.isEmpty()) {
			return plainText;
		}
		return null;
	}
}
