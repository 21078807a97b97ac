package com.solsavo.gui.laf;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * The tab layout of {@link FramesTabbedPaneUI}: the basic tabbed-pane layout.
 */
final class TabLayoutManager extends BasicTabbedPaneUI.TabbedPaneLayout {

	TabLayoutManager(FramesTabbedPaneUI ui) {
		ui.super();
	}
}
