/*
 * Renders a ModelNode2 cell as a centred icon only. The icon name comes from IconManager, and
 * "generic" is used when it returns none. Any other value gets no icon. Text and border are
 * cleared after the superclass call so that only the icon shows.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.model.ModelNode2;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class TransactionIconTableCellRenderer extends CharlesDefaultTableCellRenderer {
	public TransactionIconTableCellRenderer() {
		super(JLabel.CENTER);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (value instanceof ModelNode2) {
			String iconName;
			if ((iconName = IconManager.getIcon((ModelNode2) value)) != null) {
				setIcon(IconLoader.loadTreeIcon(iconName, table));
			} else {
				setIcon(IconLoader.loadTreeIcon("generic", table));
			}
		} else {
			setIcon(null);
		}
		
		setText(null);
		setBorder(null);
		
		return this;
	}
}
