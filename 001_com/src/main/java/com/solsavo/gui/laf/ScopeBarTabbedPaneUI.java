package com.solsavo.gui.laf;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabs drawn as a scope bar (macOS): a row of tabs over the content, without a border around it.
 */
public class ScopeBarTabbedPaneUI extends BasicTabbedPaneUI {

	@Override
	protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
	}
}
