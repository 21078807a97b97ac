/*
 * A Runnable that refreshes the viewer held by the given DelayedViewerRefresh, so the refresh can
 * be scheduled for later.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.Objects;

final class ViewerRefreshTask implements Runnable {

	private DelayedViewerRefresh host;
	
	ViewerRefreshTask(DelayedViewerRefresh host) {
		super();
		this.host = Objects.requireNonNull(host);
	}

	@Override
	public final void run() {
		host.viewer.refresh();
	}

}
