/*
 * Holds one username and password pair for remote control, and duplicates it through clone().
 */
package com.solsavo.config;

import lombok.Data;

import com.xk72.common.util.Duplicable;

@Data
public class RemoteControlUser implements Duplicable {
	private String username;
	private String password;

	public RemoteControlUser() {
	}

	public RemoteControlUser(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public String toString() {
		return "RemoteControlConfiguration.RemoteControlUser(username=" + getUsername() + ", password=" + getPassword()
			+ ")";
	}

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Private, so only clone() reaches it; Object.clone makes a field-by-field copy that shares
	 * the same strings.
	 */
	private RemoteControlUser copy() {
		try {
			return (RemoteControlUser)super.clone();
		} catch (CloneNotSupportedException e) {
			// When cloning is not supported, clone() returns null.
			return null;
		}
	}
}
