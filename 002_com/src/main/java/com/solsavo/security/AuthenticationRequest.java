/*
 * Immutable value object holding the host, realm and retry flag for one authentication attempt;
 * each with-method copies the current values into a new instance and changes one field, leaving
 * the original untouched.
 */
package com.solsavo.security;

import lombok.Getter;

/**
 * Context of an authentication request.
 *
 * <p>Note: modification methods return new instances.
 */
@Getter
public final class AuthenticationRequest {
    private String host;
    private String realm;
    /**
     * Starts false and can only be switched on through withRetry().
     */
    private boolean retry;

    public AuthenticationRequest() {
        /* NOP */
    }

    /**
     * Copies all three fields so the with-methods change only their own field.
     */
    private AuthenticationRequest(AuthenticationRequest other) {
        this.host = other.host;
        this.realm = other.realm;
        this.retry = other.retry;
    }

    public final AuthenticationRequest withHost(String value) {
        var result = new AuthenticationRequest(this);
        result.host = value;
        return result;
    }

    public final AuthenticationRequest withRealm(String value) {
        var result = new AuthenticationRequest(this);
        result.realm = value;
        return result;
    }

    /**
     * There is no way to clear the flag on a copy.
     */
    public final AuthenticationRequest withRetry() {
        var result = new AuthenticationRequest(this);
        result.retry = true;
        return result;
    }
}
