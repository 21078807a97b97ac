/*
 * Contract for getting a password for a named resource, either asking for an existing one or
 * choosing a new one, plus a helper that starts an empty prompt.
 */
package com.solsavo.security;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public interface PasswordAuthenticator {

	public enum Mode {
		ASK,
		CREATE
	}

	@Nullable
	public PasswordAttempt requestPassword(String identifier, Mode mode, int attempt, PasswordPrompt prompt) throws PasswordAuthenticatorException;

	public boolean supportsMode(Mode mode);

	public static PasswordPrompt createPrompt() {
		return new PasswordPrompt();
	}

}
