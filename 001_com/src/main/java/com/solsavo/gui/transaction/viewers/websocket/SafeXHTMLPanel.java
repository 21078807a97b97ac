/*
 * An XHTMLPanel that, once added to a hierarchy, finds its enclosing scroll pane and registers it,
 * including when an Aqua overlay holder sits between the viewport and the scroll pane.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.simple.XHTMLPanel;

public class SafeXHTMLPanel extends XHTMLPanel {
	public SafeXHTMLPanel() {}

	public SafeXHTMLPanel(UserAgentCallback context) {
		super(context);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Runs after super.addNotify, so the parent chain is in place.
		Container parent = getParent();
		if (parent instanceof JViewport) {
			parent = parent.getParent();
			if (parent instanceof JScrollPane) {
				setEnclosingScrollPane((JScrollPane) parent);
			} else if (parent.getClass().getName().equals("org.violetlib.aqua.OverlayScrollPaneHack$AquaOverlayViewportHolder")) {
				// This holder adds one extra level, so the scroll pane is looked for one parent
				// higher.
				parent = parent.getParent();
				if (parent instanceof JScrollPane) {
					setEnclosingScrollPane((JScrollPane) parent);
				}
			}
		}
	}
}
