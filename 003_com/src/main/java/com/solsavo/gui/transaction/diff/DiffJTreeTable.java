/*
 * Shows a diff tree as a tree table and colors each row by the change type its model reports for
 * the node, using the shared palette of DiffLineCellRenderer. Selected rows get the darker
 * variants, and rows of other types get the look-and-feel table colors. The model must be a
 * DiffTreeTableModel, because prepareRenderer casts to it.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;

import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class DiffJTreeTable extends JTreeTable {

	public DiffJTreeTable(TreeTableModel2 treeTableModel) {
		super(treeTableModel);
		prepareStyle();
	}

	@Override
	/**
	 * override the prepareRenderer to set the color according to the diff type.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
			int vColIndex) {
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		// Selected colors are never used while the table is painting for print.
		boolean rowIsSelected = !isPaintingForPrint() && isRowSelected(rowIndex);
		
		// color according to row status
		Object node = nodeForRow(rowIndex);
		DiffTreeTableModel diffTreeTableModel = (DiffTreeTableModel) getTreeTableModel();
		
		// Type 1 uses the added colors, type 2 the removed colors and type 3 the changed colors.
		switch (diffTreeTableModel.getChangeType(node)) {
		
		
			case 1:
				if (rowIsSelected) {
					c.setBackground(DiffLineCellRenderer.addedSelectedColor);
				} else {
					c.setBackground(DiffLineCellRenderer.addedColor);
				}
				break;
				
			case 2:
				if (rowIsSelected) {
					c.setBackground(DiffLineCellRenderer.removedSelectedColor);
				} else {
					c.setBackground(DiffLineCellRenderer.removedColor);
				}
				break;
				
			case 3:
				if (rowIsSelected) {
					c.setBackground(DiffLineCellRenderer.changedSelectedColor);
				} else {
					c.setBackground(DiffLineCellRenderer.changedColor);
				}
				break;
				
				
			// For type 99, a collapsed row gets a brightened changed color whether or not it is
			// selected; an expanded row falls through to the default colors.
			case 99:
				
				// color lighter if node is not expanded
				if (!tree.isExpanded(rowIndex)) {
					c.setBackground(DiffLineCellRenderer.changedColor.brighter());
					break;
				}
				// else: fall through!

			default:
				if (rowIsSelected) {
					c.setBackground(UIManager.getColor("Table.selectionBackground"));
				} else {
					c.setBackground(UIManager.getColor("Table.background"));
				}
		}

		
		
		return c;
	}
	
	/**
	 * Clears this tree style client property on the inner tree; the constructor calls it once.
	 */
	public void prepareStyle(){

		this.getTree().putClientProperty("Quaqua.Tree.style",null);
		
	}

}
