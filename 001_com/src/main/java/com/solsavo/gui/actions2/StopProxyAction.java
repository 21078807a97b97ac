/*
 * Stops or finds the proxy session that belongs to the selected session window of the main frame
 * singleton, and uses the base action when no main frame exists. Both methods reach the session
 * through the frame's currently selected desktop frame.
 */
package com.solsavo.gui.actions2;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.NoCharlesFrameException;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;
import com.solsavo.server.BaseAction;

public final class StopProxyAction extends BaseAction {
	@Override
	protected final void stopProxy() {
		try {
			DesktopFrame selectedFrame;
			// When a main frame exists but the selected frame is missing or is not a session
			// window, nothing is stopped and the base behaviour is not called.
			if ((selectedFrame = CharlesFrame.getInstance().getSelectedFrame()) != null && selectedFrame instanceof SessionFrame)
				CharlesContext.getInstance().getProxyManager().stopSession(((SessionFrame) selectedFrame).getSession());
		} catch (NoCharlesFrameException e) {
			// Reached only when there is no main frame at all.
			super.stopProxy();
		}
	}

	@Override
	protected final Session2 findSession() {
		Session2 session;
		if ((session = super.findSession()) == null) {
			// Fall back to the session of the selected session window, if any
			try {
				DesktopFrame selectedFrame;
				if ((selectedFrame = CharlesFrame.getInstance().getSelectedFrame()) != null && selectedFrame instanceof SessionFrame)
					session = ((SessionFrame) selectedFrame).getSession();
			} catch (NoCharlesFrameException ex) {
			}
		}
		// Null when the base lookup finds nothing and no session window is selected, including
		// when no main frame exists, because that exception is swallowed.
		return session;
	}
}
