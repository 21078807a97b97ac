/*
 * Shows a right-click menu on the Set-Cookie tree table that appends, inserts or removes cookies
 * through its CookieTableModel. After an insert, the path from the root to the new cookie is
 * expanded so its child rows show at once. A click outside any row offers only append; a row that
 * yields a SetCookie offers insert after, insert before and delete for that cookie.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.i18n.BundleUtils;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

class CookieTreePopupHandler extends MouseAdapter {
	private CookiesEditor editor;
	final JTreeTable treeTable;

	CookieTreePopupHandler(final CookiesEditor editor, final JTreeTable treeTable) {
		super();
		this.editor = editor;
		this.treeTable = treeTable;
	}

	@Override
	public void mousePressed(final MouseEvent mouseEvent) {
		if (mouseEvent.isPopupTrigger()) {
			this.showPopupMenu(mouseEvent);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent mouseEvent) {
		if (mouseEvent.isPopupTrigger()) {
			this.showPopupMenu(mouseEvent);
		}
	}

	private void showPopupMenu(final MouseEvent mouseEvent) {
		final CookieTableModel cookieTreeModel = (CookieTableModel) this.treeTable.getTreeTableModel();
		final int rowAtPoint = this.treeTable.rowAtPoint(mouseEvent.getPoint());
		final JPopupMenu popupMenu = new JPopupMenu();
		if (rowAtPoint < 0) {
			//	Insert into empty space
			popupMenu.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTNEW)) {
				@Override
				public void actionPerformed(final ActionEvent actionEvent) {
					final SetCookie appendCookie = cookieTreeModel.appendCookie();
					// The two-element path root, cookie names a cookie directly under the root, so
					// expanding it reveals that cookie's child rows.
					treeTable.getTree().expandPath(new TreePath(new Object[]{cookieTreeModel.getRoot(), appendCookie}));
				}
			});
		} else {
			// The value at column -1 is taken as the row's SetCookie. When it is null no items are
			// added, and the empty menu is still shown below.
			final SetCookie rootCookieAtRow = (SetCookie) this.treeTable.getValueAt(rowAtPoint, -1);
			if (rootCookieAtRow != null) {
				popupMenu.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER)) {
					@Override
					public void actionPerformed(final ActionEvent actionEvent) {
						final SetCookie insertCookieAfter = cookieTreeModel.insertCookieAfter(rootCookieAtRow);
						treeTable.getTree().expandPath(new TreePath(new Object[]{cookieTreeModel.getRoot(), insertCookieAfter}));
					}
				});
				popupMenu.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE)) {
					@Override
					public void actionPerformed(final ActionEvent actionEvent) {
						final SetCookie insertCookieBefore = cookieTreeModel.insertCookieBefore(rootCookieAtRow);
						treeTable.getTree().expandPath(new TreePath(new Object[]{cookieTreeModel.getRoot(), insertCookieBefore}));
					}
				});
				popupMenu.add(new AbstractAction("Delete") {
					@Override
					public void actionPerformed(final ActionEvent actionEvent) {
						// Removes by cookie object, not by row index.
						cookieTreeModel.removeCookie(rootCookieAtRow);
					}
				});
			}
		}
		// The menu appears at the click point, relative to the component that received the event.
		popupMenu.show((Component) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
	}
}
