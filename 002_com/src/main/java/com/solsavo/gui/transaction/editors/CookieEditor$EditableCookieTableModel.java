/*
 * Table model for the cookie editor that makes every cell editable and lets rows be inserted or
 * removed. It notifies the table after each change to the cookie list.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.gen.CookieViewer$CookieTableModel;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.IllegalCookieValueException;

import java.util.List;

public class CookieEditor$EditableCookieTableModel extends CookieViewer$CookieTableModel
{
    public CookieEditor$EditableCookieTableModel(List<Cookie> list) {
        super(list);
    }

    public void addNewCookie(final int row) {
        // New rows start with a placeholder name and value. A row equal to the current size
        // appends, and an index past the size is rejected by the list.
        this.getCookies().add(row, new Cookie("name", "value"));
        this.fireTableRowsInserted(row, row);
    }

    public void deleteCookie(int row) {
        this.getCookies().remove(row);
        this.fireTableRowsDeleted(row, row);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Both columns hold strings: column 0 sets the name, and any other column sets the value.
        final String svalue = (String) value;
        try {
            if (col == 0) {
                ((Cookie) this.getCookies().get(row)).setName(svalue);
            } else {
                ((Cookie) this.getCookies().get(row)).setValue(svalue);
            }
        } catch (IllegalCookieValueException ex) {
            // A rejected name or value is shown to the user as an error dialog text built from the
            // reason and the value, and no exception reaches the table.
            CharlesContext.getInstance().error("Illegal Cookie Value", String.format("%s - '%s'", ex.getReason(), ex.getValue()));
        }
    }
}
