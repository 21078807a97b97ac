/*
 * When a DesktopFrame is added to the tabbed pane, copies its current title into its tab and
 * registers the shared TitleChangeListener, which routes later title changes to updateTitle;
 * removing the frame unregisters that listener.
 */
package com.solsavo.gui.lib;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JTabbedPane;

/**
 * Keeps each DesktopFrame's tab title equal to its "title" property while it sits in the tabbed
 * pane.
 */
final class TabTitleSynchronizer implements ContainerListener {
	private final JTabbedPane tabbedPane;
	private final TitleChangeListener titleListener;
	private TabbedDesktopPane pane;

	TabTitleSynchronizer(TabbedDesktopPane pane, JTabbedPane tabbedPane) {
		this.pane = pane;
		titleListener = new TitleChangeListener(
				this);
		this.tabbedPane = tabbedPane;
	}

	@Override
	public final void componentAdded(ContainerEvent e) {
		if (e.getChild() instanceof DesktopFrame) {
			final DesktopFrame mf = (DesktopFrame) e
					.getChild();
			// Copied before listening starts, so a title set before the frame was added still
			// shows.
			updateTitle(mf, mf.getTitle());
			e.getChild().addPropertyChangeListener(titleListener);
		}
	}

	@Override
	public final void componentRemoved(ContainerEvent e) {
		if (e.getChild() instanceof DesktopFrame) {
			e.getChild().removePropertyChangeListener(titleListener);
		}
	}

	final void updateTitle(final DesktopFrame mf, final String newTitle) {
		final int index = tabbedPane.indexOfComponent((Component) mf);
		// A frame that is not in the tabbed pane gives -1, and the title change is ignored.
		if (index != -1) {
			tabbedPane.setTitleAt(index, newTitle);
		}
	}

}
