/*
 * Shows one cookie's secure flag as an editable property row: getValue reads the flag from the
 * cookie, and setValue writes back the Boolean that the table passes in.
 */
package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

final class CookieSecureRow extends PropertyEditor {

	private CookieTableModel model;
	
	CookieSecureRow(CookieTableModel model, SetCookie cookie, String title) {
		super(model, cookie, title);
		this.model = model;
	}

	@Override
	public final Object getValue() {
		return cookie.isSecure();
	}

	@Override
	public final void setValue(Object object) {
		boolean b = (Boolean)object;
		cookie.setSecure(b);
	}
}
