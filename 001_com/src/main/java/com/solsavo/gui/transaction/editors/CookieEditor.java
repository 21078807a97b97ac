/*
 * Editable form of the cookie viewer. Cookies appear in a table where every cell can be changed,
 * and a popup menu inserts and deletes rows. When the view is left, the list is written back as
 * one cookie header. createModel installs EditableCookieTableModel, configureTable attaches the
 * popup handler and ends editing on focus loss, and onDeselect reads the model's cookies once any
 * open edit is stopped.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.editors2.ViewerBase;
import com.solsavo.gui.transaction.viewers.gen.CookieViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.IllegalCookieValueException;
import com.xk72.proxy.lib.cookies.NameValueList;
import com.xk72.proxy.lib.cookies.NameValuePair;

import java.awt.Container;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public final class CookieEditor extends CookieViewer {
    /**
     * Left empty, so listeners passed here are not attached to anything.
     */
    @Override
    public final void addMouseListener2(@NonNull final MouseListener mouseListener) {
    }

    @Override
    protected final CookieViewer.CookieTableModel createModel(final List<Cookie> list) {
        return new EditableCookieTableModel(list);
    }

    @Override
    protected final void configureTable(final JTable table) {
        table.addMouseListener(new CookieTablePopupHandler(this, table));
        TableUtils.enableTerminateEditOnFocusLost(table);
        TableUtils.applyTableStyle(table);
    }

    @Override
    protected final boolean onDeselect(final boolean b, @NonNull final ViewerContent viewerContent) {
        final JTable table = (JTable) ((ComponentViewer) viewerContent).createComponent();
        // Commits any open cell edit into the model before the cookies are read.
        TableUtils.stopEditingRecursively((Container) table);
        final Fields headers = ((ViewerBase) viewerContent).getTransaction().getHeaders(((ViewerBase) viewerContent).getSide());
        if (headers != null) {
            // Only HttpFields are accepted; any other Fields type throws instead of being written.
            if (!(headers instanceof HttpFields)) {
                throw new IllegalStateException("CookieEditor only supports HttpFields");
            }
            final List<Cookie> cookies = ((EditableCookieTableModel) table.getModel()).getCookies();
            // Each cookie becomes a name/value pair in table order, and the whole list is joined
            // into a single header string.
            final NameValueList list = new NameValueList();
            for (final Cookie cookie : cookies) {
                list.add(new NameValuePair(cookie.getName(), cookie.getValue()));
            }
            headers.setCookies(NameValueList.toHeaderString(list));
        }
        return true;
    }

	public static class EditableCookieTableModel extends CookieViewer.CookieTableModel {
		public EditableCookieTableModel(final List<Cookie> list) {
			super(list);
		}

		public void addNewCookie(final int n) {
			// Inserts a placeholder cookie at model index n and shifts later rows down; n may
			// equal the row count, which appends.
			this.getCookies().add(n, new Cookie("name", "value"));
			this.fireTableRowsInserted(n, n);
		}

		public void deleteCookie(final int n) {
			this.getCookies().remove(n);
			this.fireTableRowsDeleted(n, n);
		}

		public boolean isCellEditable(final int row, final int column) {
			return true;
		}

		public void setValueAt(final Object o, final int row, final int column) {
			final String s = (String) o;
			try {
				// Column 0 edits the name and every other column edits the value. A rejected name
				// or value is shown in an error dialog and does not propagate to the table.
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
}
