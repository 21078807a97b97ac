/*
 * Puts a password store in front of another authenticator. When asking, and either the prompt
 * requests persistence or always-store is on, a stored password is offered first, and the caller's
 * next attempt goes to the delegate. A password the delegate returns is written back when it asks
 * to be stored or always-store is on.
 */
package com.solsavo.security;

import com.solsavo.store.PasswordStore;
import com.solsavo.store.PasswordStoreException;

import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
@Slf4j(topic="com.solsavo.security.PasswordStorePasswordAuthenticator")
public final class StoringPasswordAuthenticator implements PasswordAuthenticator {

	private final PasswordAuthenticator delegate;
	private final PasswordStore passwordStore;
	private boolean alwaysStore;
	/**
	 * Identifiers whose stored password was handed out at attempt 0 of the current round; used to
	 * decide whether later attempts are shifted.
	 */
	private final Set<String> storedTried = new HashSet<>();

	public StoringPasswordAuthenticator(PasswordStore passwordStore, PasswordAuthenticator delegate) {
		this.passwordStore = passwordStore;
		this.delegate = delegate;
	}

	@Override
	@Nullable
	public final PasswordAttempt requestPassword(String identifier, Mode mode, int attempt, PasswordPrompt prompt) throws PasswordAuthenticatorException {
		if (mode == Mode.ASK && (prompt.isPersist() || alwaysStore)) {
			// Attempt 0 starts a new round, so the mark left by an earlier round is dropped before
			// it can shift this round's numbering.
			if (attempt == 0)
				storedTried.remove(identifier);
			try {
				char[] storedPassword = passwordStore.getPassword(identifier);
				// A stored password uses attempt 0. When it was tried, later attempts shift down
				// by one, so the delegate still sees its first try as 0. For example, attempt 1
				// reaches the delegate as 0.
				if (storedPassword != null) {
					// Try the password, if that doesn't work ask the user
					if (attempt == 0) {
						storedTried.add(identifier);
						return new PasswordAttempt(storedPassword, false, true, true);
					} else if (storedTried.contains(identifier))
						attempt--;
				}

			} catch (PasswordStoreException e) {
				// A store failure is only logged, and the request falls through to the delegate
				// unchanged.
				log.warn("Failed to access password store", e);
			}
		}

		PasswordAttempt userPassword = delegate.requestPassword(identifier, mode, attempt, prompt);
		if (userPassword != null && (userPassword.shouldStore() || alwaysStore)) {
			try {
				passwordStore.setPassword(identifier, userPassword.getPassword());
			} catch (PasswordStoreException e) {
				log.warn("Failed to store password in the password store", e);
			}
		}

		return userPassword;

	}

	@Override
	public final boolean supportsMode(Mode mode) {
		return delegate.supportsMode(mode);
	}

	public final void enableAlwaysStore() {
		alwaysStore = true;
	}

}
