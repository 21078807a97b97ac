/*
 * Keeps tab titles in a JTabbedPane in step with the titles of DesktopFrame children added to a
 * watched container. On add, the frame's current title is copied to its tab and one shared
 * TitleChangeListener is attached, and on removal that listener is detached again.
 */
package com.solsavo.gui.lib;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Objects;

import javax.swing.JTabbedPane;

final class TabTitleSyncListener implements ContainerListener {
	private final JTabbedPane tabbedPane;
	private final TitleChangeListener propertyListener;

	TabTitleSyncListener(TabbedDesktopPane pane, JTabbedPane tabbedPane) {
		// The pane is only null-checked here and is not kept.
		Objects.requireNonNull(pane);
		propertyListener = new TitleChangeListener(this);
		this.tabbedPane = tabbedPane;
	}

	@Override
	public final void componentAdded(ContainerEvent event) {
		if (event.getChild() instanceof DesktopFrame) {
			var frame = (DesktopFrame) event.getChild();
			updateTitle(frame, frame.getTitle());
			event.getChild().addPropertyChangeListener(propertyListener);
		}
	}

	@Override
	public final void componentRemoved(ContainerEvent event) {
		if (event.getChild() instanceof DesktopFrame) {
			event.getChild().removePropertyChangeListener(propertyListener);
		}
	}

	final void updateTitle(DesktopFrame source, String title) {
		// A frame that is not a tab of this pane gives -1, and then no title is changed.
		var idx = tabbedPane.indexOfComponent((Component) source);
		if (idx != -1) {
			tabbedPane.setTitleAt(idx, title);
		}
	}
}
