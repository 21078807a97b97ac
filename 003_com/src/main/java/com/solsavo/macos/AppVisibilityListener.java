/*
 * Callbacks fired when the application is hidden or shown again.
 */
package com.solsavo.macos;

public interface AppVisibilityListener {
	void onAppHidden();
	void onAppUnhidden();
}
