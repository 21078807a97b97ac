package com.solsavo.macos;

/**
 * Represents a listener for when an app is hidden and unhidden.
 *
 * @see MacOSBridge#addAppVisibilityListener(AppVisibilityListener)
 * @see MacOSBridge#removeAppVisibilityListener(AppEventRegistration)
 */
public interface AppVisibilityListener {
	/**
	 * Called through AppHiddenAdapter when the app is unhidden or hidden.
	 */
	void onUnhidden();
	void onHidden();
}
