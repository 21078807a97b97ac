/*
 * Adapts a cookie's boolean flag to the generic value interface of a cookie tree node, so a
 * tree-table editor can read it and toggle it as a Boolean.
 */
package com.solsavo.gui.transaction.editors;

import java.util.Objects;

final class BooleanCookieNode extends CookieNode {

    BooleanCookieNode(SetCookieTreeModel setCookieTreeModel, com.xk72.proxy.lib.cookies.Cookie cookie1, String label) {
        super(setCookieTreeModel, cookie1, label);
        Objects.requireNonNull(setCookieTreeModel);
    }

    /**
     * Returns the cookie's flag from the shared cookie object, so any other node on the same
     * cookie sees the change.
     */
    public final Object getValue() {
        return this.cookie.getFlag();
    }

    /**
     * The value must be a Boolean; any other type fails the cast and null fails unboxing, leaving
     * the flag unchanged.
     */
    public final void setValue(Object value) {
        this.cookie.setFlag(((Boolean) value).booleanValue());
    }
}
