/*
 * Turns a session into a frame and adds it to the held CharlesFrame through addFrame. The two qpgr
 * overloads build a ValidatorSessionFrame when the session is an fPLx and a plain SessionFrame
 * otherwise, one overload passing a File along. XebF builds a plain SessionFrame for every
 * session.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.validator.gui.ValidatorSessionFrame;

import java.io.File;

import org.eclipse.jdt.annotation.NonNull;

final class SessionFrameOpener implements com.solsavo.MZhS {
  private CharlesFrame charlesFrame;

  SessionFrameOpener(final CharlesFrame parent) {
    super();
    charlesFrame = parent;
  }

  @Override
  public final void qpgr(com.solsavo.model.@NonNull HKxp session, File file) {
    final AbstractSessionFrame frame;
    // The instanceof check picks the validator frame type. The file is passed to either
    // constructor without any check here.
    if (session instanceof com.solsavo.validator.fPLx) {
      frame = new ValidatorSessionFrame((com.solsavo.validator.fPLx)session, file);
    } else {
      frame = new SessionFrame(session, file);
    }
    charlesFrame.addFrame(frame);
  }

  @Override
  public final void qpgr(com.solsavo.model.@NonNull HKxp session) {
    final AbstractSessionFrame frame;
    if (session instanceof com.solsavo.validator.fPLx) {
      frame = new ValidatorSessionFrame((com.solsavo.validator.fPLx)session);
    } else {
      frame = new SessionFrame(session);
    }
    charlesFrame.addFrame(frame);
  }

  /**
   * Unlike the qpgr overloads, this makes no fPLx check, so even an fPLx session opens as a plain
   * SessionFrame.
   */
  @Override
  public final void XebF(com.solsavo.model.@NonNull HKxp session) {
    final SessionFrame frame = new SessionFrame(session);
    charlesFrame.addFrame(frame);
  }
}
