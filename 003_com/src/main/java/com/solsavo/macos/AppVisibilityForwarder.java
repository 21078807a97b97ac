/*
 * Adapts AWT hide and unhide events to the program's own AppVisibilityListener by calling
 * onAppHidden or onAppUnhidden, and it ignores the event object itself.
 */
package com.solsavo.macos;

import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;

final class AppVisibilityForwarder implements AppHiddenListener {
	private AppVisibilityListener listener;

	AppVisibilityForwarder(tBhd macOSImpl, AppVisibilityListener l) {
		this.listener = l;
	}

	@Override
	public final void appHidden(final AppHiddenEvent ev) {
		this.listener.onAppHidden();
	}

	@Override
	public final void appUnhidden(final AppHiddenEvent ev) {
		this.listener.onAppUnhidden();
	}
}
