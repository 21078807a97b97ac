package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

/**
 * Reads and writes the cookie's Path attribute. An empty value removes the attribute; a missing
 * one shows as empty text.
 */
final class PathEditor extends PropertyEditor {

	PathEditor(final CookieTableModel tableModel, final SetCookie cookie, final String description) {
		super(tableModel, cookie, description);
	}

	@Override
	public final Object getValue() {
		return CookieTableModel.nullToEmpty(this.cookie.getPath());
	}

	@Override
	public final void setValue(final Object value) {
		this.cookie.setPath(CookieTableModel.emptyToNull((String) value));
	}
}
