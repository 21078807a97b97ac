/*
 * Describes how a password prompt should look and whether the entered password should be kept.
 * Each with method returns a changed copy and leaves the receiver untouched, so calls chain from
 * one base.
 */
package com.solsavo.security;

import lombok.Getter;

public final class PasswordPrompt {

	@Getter private String title;
	@Getter private String message;
	@Getter private boolean persist;

	private PasswordPrompt(PasswordPrompt other) {
		title = other.title;
		message = other.message;
		persist = other.persist;
	}

	public PasswordPrompt() {}

	public final PasswordPrompt withTitle(String title) {
		PasswordPrompt newPrompt = new PasswordPrompt(this);
		newPrompt.title = title;
		return newPrompt;
	}

	public final PasswordPrompt withMessage(String message) {
		PasswordPrompt newPrompt = new PasswordPrompt(this);
		newPrompt.message = message;
		return newPrompt;
	}

	public final PasswordPrompt withPersist() {
		PasswordPrompt newPrompt = new PasswordPrompt(this);
		newPrompt.persist = true;
		return newPrompt;
	}

}
