package com.solsavo.security;

/**
 * A password that a {@link PasswordAuthenticator} hands back for one attempt.
 */
public final class PasswordAttempt {

	private final char[] password;
	private final boolean store;
	/**
	 * Set when the password was read back from a password store rather than entered.
	 */
	private final boolean fromStore;
	private final boolean retry;

	/**
	 * @param store whether the password should be kept in the password store
	 * @param fromStore whether the password was read from the password store
	 * @param retry whether a wrong password may be asked for again
	 */
	public PasswordAttempt(char[] password, boolean store, boolean fromStore, boolean retry) {
		this.password = password;
		this.store = store;
		this.fromStore = fromStore;
		this.retry = retry;
	}

	public char[] getPassword() {
		return password;
	}

	public boolean shouldStore() {
		return store;
	}

	public boolean canRetry() {
		return retry;
	}
}
