package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

/**
 * Reads and writes the cookie's Comment attribute. An empty value removes the attribute; a missing
 * one shows as empty text.
 */
final class CommentEditor extends PropertyEditor {

	CommentEditor(final CookieTableModel tableModel, final SetCookie cookie, final String description) {
		super(tableModel, cookie, description);
	}

	@Override
	public final Object getValue() {
		return CookieTableModel.nullToEmpty(this.cookie.getComment());
	}

	@Override
	public final void setValue(final Object value) {
		this.cookie.setComment(CookieTableModel.emptyToNull((String) value));
	}
}
