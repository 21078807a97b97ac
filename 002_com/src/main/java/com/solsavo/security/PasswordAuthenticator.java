package com.solsavo.security;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/** Retrieves user credentials. */
@NonNullByDefault
public interface PasswordAuthenticator {
    /**
     * Authenticates a request.
     *
     * @return an authentication result or {@code null}
     * @throws PasswordAuthenticatorException if the request cannot be handled
     */
    @Nullable
    AuthenticationResult authenticate(
            String proxyHostname, Mode mode, int invocation, AuthenticationRequest context);

    /** Determines if this authenticator supports the specifed mode. */
    boolean supports(Mode mode);

    /**
     * Returns a request with null host and realm and retry false; extend it through the with
     * methods, which return copies.
     */
    static AuthenticationRequest newRequest() {
        return new AuthenticationRequest();
    }

    /** A mode of operation. */
    enum Mode {
        ASK,
    }
}
