/*
 * Base for the nodes of a cookie tree. Each node shares one cookie object with its siblings and
 * shows a fixed label. Subclasses map getValue and setValue onto one attribute of that cookie.
 */
package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.Cookie;

import lombok.Getter;

public abstract class CookieNode {

    /**
     * Shared with subclasses, which read and write the attribute they represent directly on this
     * object.
     */
    protected final Cookie cookie;
    @Getter
    private String label;

    public CookieNode(SetCookieTreeModel setCookieTreeModel, Cookie cookie, String label) {
        this.cookie = cookie;
        this.label = label;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    /**
     * The label is what the tree shows for the node, since default renderers display toString.
     */
    @Override
    public String toString() {
        return label;
    }
}
