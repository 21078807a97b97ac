/*
 * Reacts to the focus-filter toggle by first re-running the frame's sequence filter and then
 * storing the toggle's new state in the user interface configuration.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/*package-private*/ final class FocusFilterListener implements ItemListener {
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	/*package-private*/ FocusFilterListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
		this.configuration = configuration;
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		this.frame.triggerSequenceFilter();

		// The stored value is read from the toggle itself, not from the item event.
		configuration.setSequenceFocused(frame.sequenceFocusFilter.isSelected());
	}
}
