package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabbedDesktopPane implements com.solsavo.gui.laf.TabRemovalHandler {

	private static final @Generated
	Logger logger = LoggerFactory
			.getLogger(TabbedDesktopPane.class.getName());
	private final JPanel panel;
	private int layoutMode = 0;
	private final List<DesktopFrame> frames = new ArrayList<DesktopFrame>();
	private int selectedIndex;
	private transient ChangeEvent changeEvent;
	private EventListenerList listenerList = new EventListenerList();
	private final FramePropertyListener frameListener = new FramePropertyListener(
			this);
	final TabbedDesktopPane$MyJTabbedPane tabbedPane;

	public TabbedDesktopPane() {
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		UIUtils.installDefaults();

		tabbedPane = new TabbedDesktopPane$MyJTabbedPane(this,
				SwingConstants.TOP);
		tabbedPane.addMouseListener(new TabMouseListener(this));
		UIUtils.styleTabbedPane(tabbedPane);

		tabbedPane.setTransferHandler(new TabbedDesktopPane$1(this));
		try {
			tabbedPane.getDropTarget().addDropTargetListener(
					new TabDropTargetListener(this));
		} catch (TooManyListenersException e1) {
			logger.warn("Failed to install drop target listener.");
		}

		tabbedPane.addContainerListener(new TabTitleSynchronizer(
				this, tabbedPane));

		tabbedPane.addChangeListener(new TabSelectionListener(this));

		updateLayout();
	}

	public final JComponent getPanel() {
		return panel;
	}

	@SuppressWarnings("incomplete-switch")
	private void updateLayout() {
		// check to see if the layout needs to change
		int newLayoutMode;
		int count = frames.size();
		if (count == 0) {
			newLayoutMode = 0;
		} else if (count == 1) {
			newLayoutMode = 1;
		} else {
			newLayoutMode = 2;
		}

		// update the layout if necessary
		if (layoutMode != newLayoutMode) {
			// clear everything
			panel.removeAll();
			tabbedPane.removeAll();

			// set the new layout mode and apply it
			layoutMode = newLayoutMode;
			switch (layoutMode) {
			case 0:
				selectIndex(-1);

				break;
			case 1:
				// add the single component and set focus correctly
				DesktopFrame f = frames.get(0);
				panel.add((Component) f, BorderLayout.CENTER);

				selectIndex(0);

				break;
			case 2:
				for (DesktopFrame frame : frames) {
					tabbedPane.add((Component) frame);
				}
				selectIndex(0);

				panel.add(tabbedPane, BorderLayout.CENTER);

				break;
			}

			panel.validate();
			panel.repaint();
		}
	}

	public final Component getSelectedComponent() {
		final int i = selectedIndex;
		if (i >= 0 && i < frames.size()) {
			return (Component) frames.get(selectedIndex);
		}

		return null;
	}

	public final void addContainerListener(
			@NonNull ContainerListener listener) {
		listenerList.add(ContainerListener.class, listener);
	}

	public final void addFrame(DesktopFrame frame) {
		// set the frame to open
		try {
			frame.setClosed(false);
		} catch (PropertyVetoException e) {
			// not permitted to open the component
			return;
		}

		// add this frame into our list, and register ourselves to listen
		// to property changes that the frame fires
		frames.add(frame);
		frame.addPropertyChangeListener(frameListener);

		// and add it to our internal ui components
		if (layoutMode == 2) {
			tabbedPane.add(frame.getComponent());
		}

		// reapply the layout if necessary
		updateLayout();

		// now fire the necessary event for tab addition
		final Component c = frame.getComponent();
		final TabbedDesktopPane me = this;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ContainerListener.class) {
				ContainerEvent e = new ContainerEvent(me.panel,
						ContainerEvent.COMPONENT_ADDED, c);
				((ContainerListener) listeners[i + 1]).componentAdded(e);
			}
		}
	}

	public final void removeFrame(DesktopFrame frame) {
		final boolean remove = frames.remove(frame);
		if (remove) {
			// maintain tabs if necessary
			if (layoutMode == 2) {
				tabbedPane.remove(frame.getComponent());
			}

			// unregister listeners and update the layout
			frame.removePropertyChangeListener(frameListener);
			updateLayout();

			// now fire the necessary event for tab removal
			final Component c = frame.getComponent();
			final TabbedDesktopPane me = this;
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ContainerListener.class) {
					ContainerEvent e = new ContainerEvent(me.panel,
							ContainerEvent.COMPONENT_REMOVED, c);

					((ContainerListener) listeners[i + 1]).componentRemoved(e);
				}
			}

			fireChangeEvent();
		} else {
			logger.error("Tried to remove already removed frame: " + frame,
					new Exception("Stack Trace"));
		}
	}

	public final void removeOtherFrames(DesktopFrame frame) {
		for (int i = frames.size() - 1; i >= 0; i--) {
			DesktopFrame f = frames.get(i);
			if (f != frame) {
				removeFrame(f);
			}
		}
	}

	public final void removeAllFrames() {
		for (int i = frames.size() - 1; i >= 0; i--) {
			removeFrame(frames.get(i));
		}
	}

	public final void revalidatePanel() {
		panel.validate();
	}

	public final void selectFrame(DesktopFrame frame) {
		// only relevant if there is more than one tab
		if (layoutMode == 2) {
			tabbedPane.setSelectedComponent(frame.getComponent());
			// fire an event for the selection
			fireChangeEvent();
		}
	}

	private void selectIndex(int index) {
		selectedIndex = index;
		if (selectedIndex < 0 || selectedIndex >= frames.size()) {
			// unselectable
			panel.requestFocusInWindow();
		} else {
			Component initialFocusComponent = frames.get(selectedIndex)
					.getInitialFocusComponent();
			if (initialFocusComponent != null) {
				initialFocusComponent.requestFocusInWindow();
			}
		}

		fireChangeEvent();
	}

	public @Generated
	final List<DesktopFrame> getFrames() {
		return frames;
	}

	public final void addChangeListener(@NonNull ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	private void fireChangeEvent() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	@Override
	public final void removeTabAt(int index) {
		removeFrame((DesktopFrame) tabbedPane.getComponentAt(index));
	}

}
