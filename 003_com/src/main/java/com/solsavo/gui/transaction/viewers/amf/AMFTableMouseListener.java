/*
 * Handles mouse input on an AMF tree table: a popup trigger opens the transaction popup menu, a
 * double-click on column 2 shows that cell's value, and a double-click on column 1 jumps from a
 * reference value to the node it refers to. The tree model is used to search for the referenced
 * node, and the transaction is passed to each popup menu.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.ValueNode;
import com.solsavo.model.TransactionRecord;
import com.elnera.AMFReferable;
import com.elnera.AMFWrapper;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class AMFTableMouseListener extends MouseAdapter
{
	
	private final AMFTreeModel treeModel;

	private final TransactionRecord transaction;

	public AMFTableMouseListener(AMFTreeModel amfTreeModel, TransactionRecord transaction)
	{
		this.treeModel = amfTreeModel;
		this.transaction = transaction;
	}
	
	@Override
	public final void mousePressed(MouseEvent e)
	{
		// Popup triggers are checked on both press and release because platforms differ in which
		// of the two events reports the trigger.
		if (e.isPopupTrigger())
		{
			final TransactionViewerPopupMenu transactionViewerPopupMenu = new TransactionViewerPopupMenu(this.transaction);
			transactionViewerPopupMenu.show((Component)e.getSource(), e.getX(), e.getY());
		}
	}
	
	@Override
	public final void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			final TransactionViewerPopupMenu transactionViewerPopupMenu = new TransactionViewerPopupMenu(this.transaction);
			transactionViewerPopupMenu.show((Component)e.getSource(), e.getX(), e.getY());
		}
	}

    @Override
	public final void mouseClicked(MouseEvent e)
    {
        JTreeTable table = (JTreeTable)e.getSource();
        // Only a click count of exactly 2 is handled, so single clicks and a third rapid click do
        // nothing.
        if (e.getClickCount() == 2)
        {
            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int col = table.columnAtPoint(p);
            
            if (col == 2)
            {
                Object value = table.getValueAt(row, col);
                CellDoubleClickListener.showCellValue(value, p, table);
            }
            else if (col == 1)
            {
                // The node is read from column 0, the tree column, even though column 1 was
                // clicked; a ValueNode is unwrapped to get its value.
                Object value = table.getValueAt(row, 0);
                if (value instanceof ValueNode) value = ((ValueNode)value).getValue();
                if (value instanceof AMFWrapper)
                {
                    AMFReferable ref = ((AMFWrapper)value).getReferable();
                    if (ref != null)
                    {
                        TreePath path = this.treeModel.findPath(ref);
                        if (path != null)
                        {
                            // Expanding the parent path makes the target row visible before it is
                            // selected and scrolled to.
                            table.getTree().expandPath(path.getParentPath());
                            table.getTree().setSelectionPath(path);
                            table.scrollRectToVisible(table.getTree().getPathBounds(path));
                        }
                        else
                        {
                        	CharlesContext.getInstance().error("Failed to find reference source for this node");
                        }
                    }
                    else
                    {
                    	CharlesContext.getInstance().error("This reference has no source");
                    }
                }
            }
        }
    }
}
