package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

import lombok.Generated;

public abstract class PropertyEditor {
	private String description;
	protected final SetCookie cookie;
	private CookieTableModel tableModel;

	public PropertyEditor(final CookieTableModel tableModel, final SetCookie cookie, final String description) {
		this.tableModel = tableModel;
		this.cookie = cookie;
		this.description = description;
	}

	public abstract Object getValue();

	public abstract void setValue(final Object value);

	@Override
	public String toString() {
		return this.description;
	}

	@Generated
	public final String getDescription() {
		return this.description;
	}
}
