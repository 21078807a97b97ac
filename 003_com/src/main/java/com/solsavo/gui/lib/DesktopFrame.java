package com.solsavo.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * A document window shown in the main window's {@link TabbedDesktopPane}: a session, the log, a
 * transaction view. It fires "title", "closed" and "selected" property changes; closing and
 * selecting may be vetoed.
 */
public interface DesktopFrame {

	Component getComponent();

	String getTitle();

	boolean isClosed();

	void setClosed(boolean closed) throws PropertyVetoException;

	boolean isSelected();

	void setSelected(boolean selected) throws PropertyVetoException;

	/**
	 * The component to focus when the frame is shown, or null.
	 */
	default Component getInitialFocusComponent() {
		return null;
	}

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
