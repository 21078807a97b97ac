/*
 * Answers a password request with one fixed password given at construction, ignoring the
 * identifier and the prompt.
 */
package com.solsavo.security;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public final class ConstantPasswordAuthenticator implements PasswordAuthenticator {

	private final char[] password;

	public ConstantPasswordAuthenticator(char[] password) {
		this.password = password;
	}

	@Override
	@Nullable
	public final PasswordAttempt requestPassword(String identifier, Mode mode, int attempt, PasswordPrompt prompt) throws PasswordAuthenticatorException {
		// Only a first ASK request is served: CREATE mode or any later attempt throws, so a caller
		// whose first try fails gets no second one.
		if (mode != Mode.ASK) {
			throw new PasswordAuthenticatorException("Unsupported mode: " + mode);

		} else if (attempt != 0) {
			throw new PasswordAuthenticatorException("Multiple attempts are not supported");
		}

		return new PasswordAttempt(password, false, false, false);

	}

	@Override
	public final boolean supportsMode(Mode mode) {
		return mode == Mode.ASK;
	}

}
