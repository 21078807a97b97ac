/*
 * Exposes a list of Set-Cookie entries as a two-column tree table. The root's children are the
 * cookies themselves, and each cookie has seven property rows that getChild builds on demand.
 * Edits arrive through setValueAt and go either straight into the SetCookie objects or through a
 * PropertyEditor row; each successful edit marks the model dirty. The insert and remove helpers
 * change the shared list and fire the matching tree events, and CookiesEditor later reads the list
 * back through getCookies.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.Dirtyable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.xk72.proxy.lib.cookies.IllegalCookieValueException;
import com.xk72.proxy.lib.cookies.CookieList;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.util.List;

import lombok.Getter;

public class CookieTableModel extends TreeTableModel implements Dirtyable {

	/**
	 * Holds the very list passed to the constructor, so inserts and removals here change the
	 * caller's list in place.
	 */
	@Getter
	private final List<SetCookie> cookies;

	/**
	 * Set to true by every successful edit, insert or removal; nothing in this class resets it.
	 */
	@Getter
	private boolean dirty;
	
	private CookiesEditor editor;
	
	CookieTableModel(final CookiesEditor editor, final List cookies) {
		// The root is a bare Object that carries no data; getChildCount and getChild recognise it
		// by identity.
		super(new Object());
		this.editor = editor;
		this.cookies = cookies;
	}

	@Override
	public final int getColumnCount() {
		return 2;
	}

	@Override
	public final String getColumnName(final int column) {
		return (column == 0) ? "Name" : "Value";
	}

	@Override
	public final Class<?> getColumnClass(final int column) {
		// Column 0 reports TreeTableModel2, so it gets the text-field editor that CookiesEditor
		// registers for that class; column 1 gets the editor registered for Object.
		return (column == 0) ? TreeTableModel2.class : Object.class;
	}

	@Override
	public final Object getValueAt(final Object node, final int column) {
		if (node instanceof SetCookie) {
			switch (column) {
			// Column -1 returns the owning cookie for both cookie rows and property rows, which
			// tells callers which cookie a row belongs to.
			case -1 : return node;
			case 0 : return ((SetCookie)node).getName();
			case 1 : return ((SetCookie)node).getValue();
			}
		} else if (node instanceof PropertyEditor) {
			switch (column) {
			case -1 : return ((PropertyEditor)node).cookie;
			case 0 : return ((PropertyEditor)node).getDescription();
			case 1 : return ((PropertyEditor)node).getValue();
			}
		}
		return null;
	}

	@Override
	public int getChildCount(final Object parent) {
		// The count of 7 must match the cases 0 to 6 in getChild; change both together.
		if (parent==root) return cookies.size();
		else if (parent instanceof SetCookie) return 7;
		else if (parent instanceof PropertyEditor) return 0;
		return 0;
	}

	@Override
	public Object getChild(final Object parent, final int index) {
		if (parent==root) return cookies.get(index);
		else if (parent instanceof SetCookie) {
			// Property rows are created anew on every call, so two calls for the same index return
			// different instances.
			switch (index) {
			case 0 : return new ExpiresEditor(this, (SetCookie)parent, "Expires");
			case 1 : return new MaxAgeEditor(this, (SetCookie)parent, "Max Age");
			case 2 : return new DomainEditor(this, (SetCookie)parent, "Domain");
			case 3 : return new PathEditor(this, (SetCookie)parent, "Path");
			case 4 : return new CookieSecureRow(this, (SetCookie)parent, "Secure");
			case 5 : return new BooleanValueEditor(this, (SetCookie)parent, "Http Only");
			case 6 : return new CommentEditor(this, (SetCookie)parent, "Comment");
			}
		}
		return null;
	}

	/**
	 * Maps null or "" to null, so "" gives null and "a" gives "a".
	 */
	static String emptyToNull(final String s) {
		if (s==null || s.isEmpty()) return null;
		return s;
	}

	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	static String nullToEmpty(final String s) {
		if (s==null) return "";
		return s;
	}

	@Override
	public final boolean isCellEditable(final Object node, final int column) {
		// On cookie rows both the name and the value can be edited; on property rows only the
		// value column can.
		if (node instanceof SetCookie) return true;
		else return (node instanceof PropertyEditor && column==1);
	}

	@Override
	public final void setValueAt(final Object value, final Object node, final int column) {
		try {
			if (node instanceof SetCookie) {
				final String s = (String)value;
				if (column==0) ((SetCookie)node).setName(s);
				else if (column==1) ((SetCookie)node).setValue(s);
			} else if (node instanceof PropertyEditor && column==1) {
				((PropertyEditor)node).setValue(value);
			}
			// Reached only when the setter did not throw; a rejected value is reported through
			// CharlesContext and leaves the dirty flag as it was.
			setDirty();
		} catch (IllegalCookieValueException e) {
			CharlesContext.getInstance().error(String.format("Illegal Cookie Value '%s' - %s", e.getValue(), e.getReason()));
		}
	}
	
	public final SetCookie appendCookie() { return insertCookie(cookies.size()); }
	
	private SetCookie insertCookie(final int pos) {
		// A new cookie starts with the name new_cookie, an empty value and an empty attribute
		// list, and the tree is told about it under the root at the same index it took in the
		// list.
		final SetCookie cookie = new SetCookie("new_cookie", "", new CookieList());
		cookies.add(pos, cookie);
		fireNodesInserted(this, new Object[]{root}, new int[]{pos}, new Object[]{cookie});
		setDirty();
		return cookie;
	}

	public final SetCookie insertCookieAfter(final SetCookie relativeCookie) {
		// If relativeCookie is not in the list, indexOf gives -1, so the new cookie goes in at
		// index 0.
		return insertCookie(cookies.indexOf(relativeCookie)+1);
	}

	public final SetCookie insertCookieBefore(final SetCookie relativeCookie) {
		return insertCookie(cookies.indexOf(relativeCookie));
	}

	public final void removeCookie(final SetCookie cookie) {
		int pos = cookies.indexOf(cookie);
		if (pos>=0) cookies.remove(pos);
		fireNodesRemoved(this, new Object[]{root}, new int[]{pos}, new Object[]{cookie});
		setDirty();
	}

	@Override
	public void setDirty() {
		this.dirty = true;
	}

}
