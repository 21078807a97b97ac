/*
 * Menu action that inserts a new cookie at the clicked cookie's index, pushing the clicked cookie
 * down one row, then expands the new node so its attribute rows appear.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class InsertBeforeCookieAction extends AbstractAction {
	
	final CookieTreeTableModel model;
	final SetCookie cookie;
	final JTreeTable table;
	final CookieTableMouseListener this_1;
	
	InsertBeforeCookieAction(CookieTableMouseListener cookieTableMouseListener, final String s, final CookieTreeTableModel model, final SetCookie cookie, final JTreeTable table) {
		super(s);
		this.model = model;
		this.cookie = cookie;
		this.table = table;
		this_1 = Objects.requireNonNull(cookieTableMouseListener);
	}
	
	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		SetCookie setCookie;
		TreePath treePath;
		
		setCookie = this.model.insertCookieBefore(this.cookie);
		// A two-element path from the model's root reaches the new cookie, because cookies are the
		// root's direct children.
		treePath = new TreePath(new Object[] {this.model.getRoot(), setCookie});
		this.table.getTree().expandPath(treePath);
	}
}
