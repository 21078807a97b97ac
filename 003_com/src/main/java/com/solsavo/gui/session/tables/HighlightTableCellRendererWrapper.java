/*
 * Decorates another cell renderer so that unselected rows whose node carries a highlight colour
 * are painted with that colour as background. The row's node is fetched through the table's column
 * -1, which SessionSequenceTableModel answers with the node itself. A wrapped renderer that is
 * Highlightable is told before rendering whether the row is highlighted.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.lib.table.Highlightable;
import com.solsavo.gui.utils.ColorAdjuster;
import com.solsavo.model.ModelNode2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class HighlightTableCellRendererWrapper extends CharlesDefaultTableCellRenderer {
	private final TableCellRenderer wrapped;
	
	public HighlightTableCellRendererWrapper(TableCellRenderer wrapped) {
		this.wrapped = wrapped;
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		Color theColor = null;
		// Selected rows keep the selection colours, and row -1 has no node to read.
		if (!isSelected && row != -1) {
			// An out-of-range index during the lookup only means the row is not highlighted.
			try {
				final Object valueA = table.getValueAt(row, -1);
				if (valueA instanceof ModelNode2) {
					theColor = (Color) ((ModelNode2)valueA).getAttribute("HighlightManager.Color");
				}
			} catch (IndexOutOfBoundsException ex) {
			}
		}
		
		if (this.wrapped instanceof Highlightable) {
			((Highlightable)this.wrapped).setHighlighted(theColor != null);
		}
		
		Component comp = this.wrapped.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (theColor != null) {
			comp.setBackground(theColor);
			// keep the foreground readable against the highlight colour
			if (ColorAdjuster.brightness(theColor) > 128) {
				// A light highlight with light text switches the text to black, and a dark
				// highlight with dark text switches it to white. A brightness of exactly 128
				// leaves the foreground unchanged.
				if (ColorAdjuster.brightness(comp.getForeground()) > 128) {
					comp.setForeground(Color.black);
				}
			} else {
				if (ColorAdjuster.brightness(comp.getForeground()) < 128) {
					comp.setForeground(Color.white);
				}
			}
			((JComponent) comp).setOpaque(true);
		}
		
		return comp;
	}
}
