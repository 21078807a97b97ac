/*
 * Unchecked exception that carries the rejected cookie text and a reason; the message shows only
 * the value, so callers read getReason for the offending position.
 */
package com.xk72.proxy.lib.cookies;

import lombok.Getter;

public class IllegalCookieValueException extends RuntimeException {

    private static final long serialVersionUID = 2351155392625932962L;

    @Getter
    private final String value;
    @Getter
    private final String reason;

    public IllegalCookieValueException(String value, String reason) {
        super("Illegal cookie value '" + value + "'");
        this.value = value;
        this.reason = reason;
    }

}
