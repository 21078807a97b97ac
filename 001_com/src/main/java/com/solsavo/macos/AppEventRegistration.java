package com.solsavo.macos;

import java.awt.desktop.SystemEventListener;

/**
 * Represents the registration of an AppVisibilityListener. To unregister
 * pass this object to
 * {@link MacOSBridge#removeAppVisibilityListener(AppEventRegistration)}
 */
public final class AppEventRegistration {
	/**
	 * This adapter is what Desktop holds, so removal needs this same instance.
	 */
	private final SystemEventListener listener;

	/**
	 * Package-private so that only this package creates registrations.
	 */
	AppEventRegistration(SystemEventListener listener) {
		this.listener = listener;
	}

	final SystemEventListener getListener() {
		return listener;
	}

}
