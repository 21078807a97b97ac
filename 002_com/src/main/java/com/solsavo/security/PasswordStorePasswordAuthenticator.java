package com.solsavo.security;

import com.solsavo.store.PasswordStore;
import com.solsavo.store.PasswordStoreException;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A password authenticator that uses a backing store.
 */
@Slf4j
@NonNullByDefault
public final class PasswordStorePasswordAuthenticator implements PasswordAuthenticator {
    private final PasswordAuthenticator delegate;
    private final PasswordStore passwordStore;
    /**
     * False until enableAlwaysStore is called; never reset.
     */
    private boolean alwaysStore;

    /**
     * @param passwordStore a store were passwords are persisted
     * @param delegate an authenticator to fall back on
     */
    public PasswordStorePasswordAuthenticator(PasswordStore passwordStore, PasswordAuthenticator delegate) {
        this.passwordStore = passwordStore;
        this.delegate = delegate;
    }

    @Override
    public final @Nullable AuthenticationResult authenticate(
            String proxyHostname, Mode mode, int invocation, AuthenticationRequest context) {
        // A stored password answers invocation 0 and shifts later invocations down by one, so the
        // delegate still sees its first attempt as 0; for example invocation 1 reaches it as 0.
        if (mode == Mode.ASK && (context.isRetry() || alwaysStore)) {
            // try the stored password on the first attempt
            try {
                char[] cached = passwordStore.getPassword(proxyHostname);
                if (cached != null) {
                    if (invocation == 0) {
                        return new AuthenticationResult(cached, false, true, true);
                    }
                    invocation--;
                }
            } catch (PasswordStoreException e) {
                // On a store failure the delegate gets the invocation unchanged.
                log.warn("Failed to access password store", e);
            }
        }

        // resort to the delegate
        var result = delegate.authenticate(proxyHostname, mode, invocation, context);
        // With alwaysStore every delegate password is saved; a store failure is only logged and
        // the result is still returned.
        if (result != null && (result.shouldStore() || alwaysStore)) {
            // save password for later use
            try {
                passwordStore.storePassword(proxyHostname, result.getPassword());
            } catch (PasswordStoreException e) {
                log.warn("Failed to store password in the password store", e);
            }
        }
        return result;
    }

    @Override
    public final boolean supports(Mode mode) {
        return this.delegate.supports(mode);
    }

    /**
     * Makes the store be consulted in ask mode and every password from the delegate be saved.
     */
    public final void enableAlwaysStore() {
        this.alwaysStore = true;
    }
}
