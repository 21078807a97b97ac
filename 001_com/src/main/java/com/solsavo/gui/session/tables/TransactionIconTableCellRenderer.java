/*
 * Renders a node as an icon only. The icon name comes from IconManager, a "generic" icon is used
 * when no name is returned, and values that are not nodes get no icon.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.model.ModelNode2;

import java.awt.Component;

import javax.swing.JTable;

public class TransactionIconTableCellRenderer extends CharlesDefaultTableCellRenderer {

	public TransactionIconTableCellRenderer() {
		super(0);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (value instanceof ModelNode2) {
			ModelNode2 modelNode = (ModelNode2) value;
			String iconName = IconManager.iconForItem(modelNode);
			if (iconName != null) {
				setIcon(IconLoader.loadTreeIcon(iconName, table));
			} else {
				setIcon(IconLoader.loadTreeIcon("generic", table));
			}
		} else {
			// The one renderer component is reused for every cell, so an icon left from an earlier
			// cell must be cleared here.
			setIcon(null);
		}
		// Text and border set by the superclass are cleared, so the cell shows only the icon.
		setText(null);
		setBorder(null);
		return this;
	}

}
