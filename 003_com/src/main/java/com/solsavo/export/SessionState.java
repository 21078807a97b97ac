/*
 * Mutable session settings: timers, a string map of flags and an enabled switch, with
 * Lombok-generated accessors.
 */
package com.solsavo.export;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public final class SessionState {
	private SessionTimers timers;
	private final Map<String, String> flags = new HashMap<>();
	private boolean enabled;

	public final String getFlag(String name) {
		return flags.get(name);
	}

	public final void setFlag(String name, String value) {
		flags.put(name, value);
	}

	/**
	 * Parses with Boolean.valueOf, so only "true" in any letter case gives true; null or any other
	 * text gives false.
	 */
	public final void setEnabled(String value) {
		enabled = Boolean.valueOf(value);
	}

	@Override
	public final String toString() {
		return "sessionTimers: " + timers + " flags: " + flags;
	}
}
