package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.gen.CookieViewer$CookieTableModel;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.IllegalCookieValueException;

import java.util.List;

public class CookieEditor$EditableCookieTableModel extends CookieViewer$CookieTableModel {
	public CookieEditor$EditableCookieTableModel(final List<Cookie> list) {
		super(list);
	}

	/**
	 * n is a model index from 0 to the row count. The new placeholder row is announced so the
	 * table shows it.
	 */
	public void addNewCookie(final int n) {
		this.getCookies().add(n, new Cookie("name", "value"));
		this.fireTableRowsInserted(n, n);
	}

	/**
	 * n must be an existing model index.
	 */
	public void deleteCookie(final int n) {
		this.getCookies().remove(n);
		this.fireTableRowsDeleted(n, n);
	}

	public boolean isCellEditable(final int row, final int column) {
		return true;
	}

	/**
	 * Column 0 edits the name and any other column the value. A rejected name or value is reported
	 * to the user, and no table event is fired.
	 */
	public void setValueAt(final Object o, final int row, final int column) {
		final String s = (String) o;
		try {
			if (column == 0) {
				this.getCookies().get(row).setName(s);
			} else {
				this.getCookies().get(row).setValue(s);
			}
		} catch (IllegalCookieValueException ex) {
			CharlesContext.getInstance().error("Illegal Cookie Value", String.format("%s - '%s'", ex.getReason(), ex.getValue()));
		}
	}
}
