package com.solsavo.gui.lib;

import com.solsavo.gui.laf.FramesTabbedPaneUI;

import javax.swing.JTabbedPane;

/**
 * The tab strip of a {@link TabbedDesktopPane}: tabs with a close mark that closes the frame.
 */
final class MyJTabbedPane extends JTabbedPane {

	private final TabbedDesktopPane owner;

	MyJTabbedPane(TabbedDesktopPane owner, int tabPlacement) {
		super(tabPlacement);
		this.owner = owner;
		updateUI();
	}

	@Override
	public void updateUI() {
		// called by the JTabbedPane constructor before owner is set
		if (owner != null) {
			setUI(new FramesTabbedPaneUI(owner));
		} else {
			super.updateUI();
		}
	}
}
