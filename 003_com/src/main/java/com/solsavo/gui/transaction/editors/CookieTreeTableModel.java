/*
 * Adapts a list of cookies to a two-column tree table: the root has one child per cookie in list
 * order, and each cookie has seven attribute nodes, Expires through Comment, built as new objects
 * on every getChild call. Edits arrive through setValueAt, while inserts and removals change the
 * list passed to the constructor in place and fire tree events. Each change sets the dirty flag,
 * which the editor reads before it writes the cookies back into the headers.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.Dirtyable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.xk72.proxy.lib.cookies.CookieList;
import com.xk72.proxy.lib.cookies.IllegalCookieValueException;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.util.List;
import java.util.Objects;

import lombok.Getter;

public class CookieTreeTableModel extends TreeTableModel implements Dirtyable {
	@Getter
	private final List<SetCookie>  cookies;
	private boolean dirty;
	
	CookieTreeTableModel(final SetCookieEditor editor, final List<SetCookie> cookies) {
		super(new Object());
		Objects.requireNonNull(editor);
		this.cookies = cookies;
	}
	
	@Override
	public final int getColumnCount() {
		return 2;
	}
	
	@Override
	public final String getColumnName(final int n) {
		if (n == 0) {
			return "Name";
		}
		return "Value";
	}
	
	@Override
	public final Class<?> getColumnClass(final int n) {
		if (n == 0) {
			// Reporting TreeTableModel.class makes column 0 the tree column, which also decides
			// which default cell editor the table uses for it.
			return TreeTableModel.class;
		}
		return Object.class;
	}
	
	// column -1 yields the underlying object of the row
	@Override
	public final Object getValueAt(final Object o, final int n) {
		if (o instanceof SetCookie) {
			switch (n) {
			default: {
				return null;
			}
			case -1: {
				return o;
			}
			case 0: {
				return ((SetCookie)o).getName();
			}
			case 1: {
				return ((SetCookie)o).getValue();
			}
			}
		} else {
			// For an attribute node, column -1 gives the cookie the node belongs to, not the node
			// itself.
			if (o instanceof CookieNameValueNode) {
				switch (n) {
				case -1: {
					return ((CookieNameValueNode)o).cookie;
				}
				case 0: {
					return ((CookieNameValueNode)o).getName();
				}
				case 1: {
					return ((CookieNameValueNode)o).getValue();
				}
				default: {
					return null;
				}
				}
			} else {
				return null;
			}
		}
	}
	
	@Override
	public int getChildCount(final Object o) {
		if (o == this.root) {
			return this.cookies.size();
		}
		if (o instanceof SetCookie) {
			// Must match the seven cases in getChild; any other index returns null.
			return 7;
		}
		if (o instanceof CookieNameValueNode) {
			return 0;
		}
		return 0;
	}
	
	@Override
	public Object getChild(final Object o, final int n) {
		if (o == this.root) {
			return this.cookies.get(n);
		}
		if (o instanceof SetCookie) {
			switch (n) {
			default: {
				return null;
			}
			case 0: {
				return new CookieExpiresNode(this, (SetCookie)o, "Expires");
			}
			case 1: {
				return new CookieMaxAgeNode(this, (SetCookie)o, "Max Age");
			}
			case 2: {
				return new CookieDomainNode(this, (SetCookie)o, "Domain");
			}
			case 3: {
				return new CookiePathNode(this, (SetCookie)o, "Path");
			}
			case 4: {
				return new CookieSecureNode(this, (SetCookie)o, "Secure");
			}
			case 5: {
				return new CookieHttpOnlyNode(this, (SetCookie)o, "Http Only");
			}
			case 6: {
				return new CookieCommentNode(this, (SetCookie)o, "Comment");
			}
			}
		} else {
			return null;
		}
	}
	
	private static String nullIfEmpty(final String s) {
		if (s == null || s.isEmpty()) {
			return null;
		}
		return s;
	}
	
	private static String emptyIfNull(final String s) {
		if (s == null) {
			return "";
		}
		return s;
	}
	
	@Override
	public final boolean isCellEditable(final Object o, final int n) {
		// Cookie rows are editable in every column, but attribute nodes only in the value column.
		if (o instanceof SetCookie) {
			return true;
		}
		return o instanceof CookieNameValueNode && n == 1;
	}
	
	@Override
	public final void setValueAt(final Object o, final Object o2, final int n) {
		try {
			if (o2 instanceof SetCookie) {
				final String s = (String)o;
				if (n == 0) {
					((SetCookie)o2).setName(s);
				} else if (n == 1) {
					((SetCookie)o2).setValue(s);
				}
			} else if (o2 instanceof CookieNameValueNode && n == 1) {
				((CookieNameValueNode)o2).setValue(o);
			}
			// Runs only when no IllegalCookieValueException was thrown, so a rejected value is
			// reported and leaves the dirty flag untouched.
			this.setDirty();
		} catch (IllegalCookieValueException ex) {
			 CharlesContext.getInstance().error(String.format("Illegal Cookie Value '%s' - %s",  ex.getValue(), ex.getReason()));
		}
	}
	
	public final SetCookie appendCookie() {
		return this.insertCookie(this.cookies.size());
	}
	
	private SetCookie insertCookie(final int index) {
		// Every new cookie starts as new_cookie with an empty value and an empty attribute list.
		final SetCookie e = new SetCookie("new_cookie", "", new CookieList());
		this.cookies.add(index, e);
		this.fireNodesInserted(this, new Object[] { this.root }, new int[] { index },
				new Object[] { e });
		this.setDirty();
		return e;
	}
	
	public final SetCookie insertCookieAfter(final SetCookie setCookie) {
		// If the cookie is not in the list, indexOf gives -1 and the new cookie goes to index 0.
		return this.insertCookie(this.cookies.indexOf(setCookie) + 1);
	}
	
	public final SetCookie insertCookieBefore(final SetCookie setCookie) {
		// The new cookie takes the given cookie's index, pushing it down one row; a cookie not in
		// the list gives -1, and add throws IndexOutOfBoundsException.
		return this.insertCookie(this.cookies.indexOf(setCookie));
	}
	
	public final void removeCookie(final SetCookie setCookie) {
		final int indexOf;
		// Removes only the first cookie equal to the given one.
		if ((indexOf = this.cookies.indexOf(setCookie)) >= 0) {
			this.cookies.remove(indexOf);
		}
		this.fireNodesRemoved(this, new Object[] { this.root }, new int[] { indexOf },
				new Object[] { setCookie });
		this.setDirty();
	}
	
	@Override
	public void setDirty() {
		this.dirty = true;
	}
	
	@Override
	public boolean isDirty() {
		return this.dirty;
	}
}
