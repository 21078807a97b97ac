/*
 * Menu action that removes its cookie from the cookie tree-table model when chosen; the cookie and
 * model are fixed at construction, and the listener is only checked for null and stored.
 */
package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class DeleteCookieAction extends AbstractAction {
	
	final CookieTreeTableModel model;
	final SetCookie cookie;
	final CookieTableMouseListener this_1;
	
	DeleteCookieAction(CookieTableMouseListener listener, final String s, final CookieTreeTableModel model, final SetCookie cookie) {
		super(s);
		this.model = model;
		this.cookie = cookie;
		this_1 = Objects.requireNonNull(listener);
	}
	
	@Override
	public void actionPerformed(final ActionEvent arg0) {
		model.removeCookie(this.cookie);
	}
}
