/*
 * Password authenticator that supports only ASK mode and answers only the first attempt with the
 * password given at construction; any other mode or a later attempt throws
 * PasswordAuthenticatorException.
 */
package com.solsavo.security;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/** A password authenticator that always uses the same password. */
@NonNullByDefault
public final class FixedPasswordAuthenticator implements PasswordAuthenticator {
    /**
     * Holds the array reference passed in, so changes the caller makes to that array show up in
     * later results.
     */
    private final char[] password;

    public FixedPasswordAuthenticator(char[] password) {
        this.password = password;
    }

    @Override
    @SneakyThrows
    public final @Nullable AuthenticationResult authenticate(
            String proxyHostname, Mode mode, int invocation, AuthenticationRequest context) {
        // @SneakyThrows lets the checked exceptions below propagate although the method declares
        // none.
        if (mode != Mode.ASK) {
            throw new PasswordAuthenticatorException("Unsupported mode: " + mode);
        }
        // Only the first invocation, number zero, gets the password; invocation 1 or higher falls
        // through to the exception.
        if (invocation == 0) {
            return new AuthenticationResult(password, false, false, false);
        }
        throw new PasswordAuthenticatorException("Multiple attempts are not supported");
    }

    @Override
    public final boolean supports(Mode mode) {
        return mode == Mode.ASK;
    }
}
