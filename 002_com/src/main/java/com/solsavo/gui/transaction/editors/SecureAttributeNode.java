/*
 * Cookie tree row that shows and edits a cookie's secure flag as a boolean.
 */
package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.SetCookie;

final class SecureAttributeNode extends CookieNode
{
    SecureAttributeNode(SetCookieTreeModel cookieModel, SetCookie cookie, String name) {
        super(cookieModel, cookie, name);
    }

    @Override
    public final Object getValue() {
        return this.cookie.isSecure();
    }

    @Override
    public final void setValue(Object value) {
        // The value must be a Boolean: any other type throws ClassCastException, and null throws
        // on unboxing.
        this.cookie.setSecure((boolean)Boolean.class.cast(value));
    }
}
