/*
 * Applies user interface configuration changes to a session frame. The auto-scroll and
 * regex-filter flags are copied into frame fields, and a regex change re-runs both the sequence
 * and structure filters. A new transaction limit goes to the tree model of the sequence navigator.
 * Other property names are ignored.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
import com.xk72.io.WeakSourceListener;

import java.beans.PropertyChangeEvent;

final class SessionPropertyHandler extends WeakSourceListener {

	SessionPropertyHandler(UserInterfaceConfiguration configuration, AbstractSessionFrame target) {
		super(configuration, target);
	}

	@Override
	public final void onChange(Object target, PropertyChangeEvent e) {
		AbstractSessionFrame frame = (AbstractSessionFrame) target;
		if (e.getPropertyName().equals("autoScroll")) {
			frame.autoScrollSequence = (Boolean) e.getNewValue();
		} else if (e.getPropertyName().equals("sequence.filterRegex")) {
			frame.sequenceFilterRegex = (Boolean) e.getNewValue();
			frame.triggerSequenceFilter();
			frame.triggerStructureFilter();
		} else if (e.getPropertyName().equals("sequence.maxTransactions")) {
			((AbstractSessionTreeSync) (frame.sequenceNav.getModel()))
					.setMaxTransactions((Integer) e.getNewValue());
		}
	}

}
