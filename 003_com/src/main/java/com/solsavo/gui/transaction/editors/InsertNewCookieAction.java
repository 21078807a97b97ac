/*
 * Menu action for clicks over empty table space: appends a new cookie after the last one, so an
 * empty list puts it at index 0, then expands its node.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class InsertNewCookieAction extends AbstractAction {
	
	final CookieTreeTableModel model;
	final JTreeTable table;
	final CookieTableMouseListener this_1;
	
	InsertNewCookieAction(CookieTableMouseListener listener, final String s, final CookieTreeTableModel model, final JTreeTable table) {
		super(s);
		this.model = model;
		this.table = table;
		this_1 = Objects.requireNonNull(listener);
	}
	
	@Override
	public void actionPerformed(final ActionEvent arg0) {
		SetCookie set_cookie;
		TreePath treePath;
		 
		set_cookie =  model.appendCookie();
		// Built from the model's root so the path matches the tree's own nodes.
		treePath = new TreePath(new Object[] {model.getRoot(), set_cookie});
		this.table.getTree().expandPath(treePath);
	}
}
