package com.solsavo.gui.laf;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Tracks the pointer over the tabs' close marks for {@link FramesTabbedPaneUI}; a press and release on
 * the same close mark closes that tab.
 */
final class TabMouseHandler extends MouseAdapter {

	private final FramesTabbedPaneUI ui;
	private int pressedIndex = -1;

	TabMouseHandler(FramesTabbedPaneUI ui) {
		this.ui = ui;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		ui.setHoverCloseAt(e.getX(), e.getY());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		ui.setHoverCloseIndex(-1);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressedIndex = ui.closeTabIndexAt(e.getX(), e.getY());
		ui.setPressedCloseIndex(pressedIndex);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		int index = ui.closeTabIndexAt(e.getX(), e.getY());
		ui.setPressedCloseIndex(-1);
		if (index != -1 && index == pressedIndex && ui.tabPaneModel != null) {
			ui.tabPaneModel.closeTab(index);
		}
		pressedIndex = -1;
	}
}
