/*
 * Session action whose behavior depends on whether the main frame exists. If it does, it records
 * the session of the selected session window. If it does not, it falls back to the superclass
 * behavior.
 */
package com.solsavo.gui.recording;

import com.solsavo.CharlesContext;
import com.solsavo.actions.SessionAction;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.NoCharlesFrameException;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

public final class SessionRecordAction extends SessionAction {
   @Override
   protected final void doAction() {
      try {
         DesktopFrame selectedFrame;
         // Any other selected window, or none, leaves the recording session unchanged.
         if ((selectedFrame = CharlesFrame.getInstance().getSelectedFrame()) != null && selectedFrame instanceof SessionFrame) {
            CharlesContext.getInstance().getProxyManager().setRecordingSession(((SessionFrame) selectedFrame).getSession());
         }
         return;
      } catch (NoCharlesFrameException e) {
         super.doAction();
         return;
      }
   }

   @Override
   protected final Session2 getSession() {
      Session2 oSession;
      // The superclass's session takes precedence. The selected session window is consulted only
      // when it is null, and a missing main frame leaves the result null.
      if ((oSession = super.getSession()) == null) {
         try {
            DesktopFrame selectedFrame;
            if ((selectedFrame = CharlesFrame.getInstance().getSelectedFrame()) != null && selectedFrame instanceof SessionFrame) {
               oSession = ((SessionFrame) selectedFrame).getSession();
            }
         } catch (NoCharlesFrameException e) {
         }
      }
      return oSession;
   }
}
