/*
 * Property editor that shows a cookie's HttpOnly flag as a boolean value, reading and writing it
 * directly on the wrapped SetCookie.
 */
package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

final class BooleanValueEditor extends PropertyEditor {
    private CookieTableModel tableModel2;

    BooleanValueEditor(final CookieTableModel tableModel, final SetCookie setCookie, final String s) {
        super(tableModel, setCookie, s);
        this.tableModel2 = tableModel;
    }

    @Override
    public final Object getValue() {
        return this.cookie.isHttpOnly();
    }

    @Override
    public final void setValue(final Object value) {
        // The value must be a Boolean; a null or any other type fails the cast.
        this.cookie.setHttpOnly((boolean) value);
    }
}
