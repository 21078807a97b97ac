/*
 * Forwards app hidden and unhidden events from the desktop to an AppVisibilityListener; lQRc wraps
 * this adapter in an AppEventRegistration and registers it with Desktop.
 */
package com.solsavo.macos;

import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;

final class AppHiddenAdapter implements AppHiddenListener {

	private lQRc owner;
	private AppVisibilityListener callback;

	AppHiddenAdapter(lQRc owner, AppVisibilityListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void appHidden(AppHiddenEvent event) {
		this.callback.onHidden();
	}

	@Override
	public final void appUnhidden(AppHiddenEvent event) {
		this.callback.onUnhidden();
	}

}
