package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

/**
 * Reads and writes the cookie's Max-Age attribute. An empty value removes the attribute; a missing
 * one shows as empty text.
 */
final class MaxAgeEditor extends PropertyEditor {

	MaxAgeEditor(final CookieTableModel tableModel, final SetCookie cookie, final String description) {
		super(tableModel, cookie, description);
	}

	@Override
	public final Object getValue() {
		return CookieTableModel.nullToEmpty(this.cookie.getMaxAge());
	}

	@Override
	public final void setValue(final Object value) {
		this.cookie.setMaxAge(CookieTableModel.emptyToNull((String) value));
	}
}
