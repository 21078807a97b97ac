/*
 * Supplies the secure-store password without prompting, taking it from the
 * CHARLES_SECURE_STORE_PASSWORD environment variable or, failing that, from the system property of
 * the same name. Only a first attempt in ASK mode is served; any other mode or a retry throws, and
 * a null return means no password is configured.
 */
package com.solsavo;

import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.PasswordAuthenticator.Mode;
import com.solsavo.security.PasswordAuthenticatorException;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class EnvPasswordAuthenticator implements PasswordAuthenticator {

    private CharlesContext context;

    EnvPasswordAuthenticator(CharlesContext context) {
        this.context = context;
    }

    @Override
    @SneakyThrows
    public final com.solsavo.security.@Nullable PasswordAttempt requestPassword(@NonNull String promptStr, @NonNull Mode mode, int iteration, com.solsavo.security.@NonNull PasswordPrompt request) {

        if (mode != Mode.ASK)
            throw new PasswordAuthenticatorException("Unsupported mode: " + mode);

        if (iteration != 0)
            throw new PasswordAuthenticatorException("Multiple attempts are not supported");

        // The environment variable takes precedence; the system property is read only when getenv
        // returns null.
        String property = System.getenv(CharlesContext.CHARLES_SECURE_STORE_PASSWORD_PROPERTY);

        if (property == null)
            property = System.getProperty(CharlesContext.CHARLES_SECURE_STORE_PASSWORD_PROPERTY);

        if (property != null) {
            return new com.solsavo.security.PasswordAttempt(property.toCharArray(), false, false, false);
        }
        return null;
    }

    @Override
    public final boolean supportsMode(@NonNull Mode mode) {
        if (mode == Mode.ASK)
            return true;
        return false;
    }
}
