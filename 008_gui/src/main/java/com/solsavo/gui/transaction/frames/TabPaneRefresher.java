/*
 * Ties a tabbed pane to an ngTa frame: the pane goes to the LIpF superclass, and its yFVT hook
 * calls frame.pFoZ.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.transaction.RKYh.LIpF;

import javax.swing.JTabbedPane;

final class TabPaneRefresher extends LIpF {
	private ngTa frame;
	
	TabPaneRefresher(final ngTa frame, final JTabbedPane tabbedPane) {
		super(tabbedPane);
		this.frame = frame;
	}
	
	@Override
	protected final void yFVT() {
		frame.pFoZ();
	}
}
