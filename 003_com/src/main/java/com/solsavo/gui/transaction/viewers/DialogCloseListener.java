/*
 * Window listener that, once the registry dialog closes, tells the action's host panel to reload
 * its message type choices.
 */
package com.solsavo.gui.transaction.viewers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

final class DialogCloseListener extends WindowAdapter {
	private DescriptorRegistryAction owner;

	DialogCloseListener(DescriptorRegistryAction action) {
		this.owner = Objects.requireNonNull(action);
	}

	@Override
	public final void windowClosed(WindowEvent e) {
		this.owner.host.refreshMessageTypes();
	}
}
