package com.solsavo.macos;

import java.awt.desktop.SystemEventListener;

/** Wraps a {@link SystemEventListener} without exposing it directly. */
public final class AppEventHandle {

	private final SystemEventListener listener;

	AppEventHandle(SystemEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-private, so callers outside this package can hold a handle but never reach the
	 * wrapped listener.
	 */
	final SystemEventListener getListener() {
		return listener;
	}
}
