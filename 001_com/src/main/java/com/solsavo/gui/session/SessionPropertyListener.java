/*
 * Refreshes the frame's navigator when the user configuration reports a property change, through a
 * WeakTargetListener built from the configuration and the frame.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserConfiguration;
import com.xk72.util2.WeakTargetListener;

import java.beans.PropertyChangeEvent;

final class SessionPropertyListener extends WeakTargetListener {
	SessionPropertyListener(UserConfiguration config, AbstractSessionFrame frame) {
		super(config, frame);
	}
	
	@Override
	public final void onTargetChange(Object target, PropertyChangeEvent evt) {
		((AbstractSessionFrame) target).updateNavigator();
	}

}
