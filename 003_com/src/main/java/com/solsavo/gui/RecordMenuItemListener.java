package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Decides on the proxy manager's recording session, not on the event's state, so a click always
 * flips recording from whatever it actually is.
 */
final class RecordMenuItemListener
  implements ItemListener
{
  /**
   * Defines the {@link CharlesFrame}.
   */
  private CharlesFrame frame;
    /**
   * Defines a CharlesContext.
   */
  private CharlesContext ctx;
  /**
   * Defines a CheckboxMenuItem.
   */
  private CheckboxMenuItem cmi;

  /**
   * Creates a new listener.
   * @param ctx CharlesContext
   * @param cmi CheckboxMenuItem
   * @param frame CharlesFrame
   */
   RecordMenuItemListener(CharlesContext ctx, CheckboxMenuItem cmi, CharlesFrame frame)
  {
    this.ctx = ctx;
    this.cmi = cmi;
    this.frame = frame;
  }

  /**
   * {@inheritDoc}
   * Toggles recording.
   */
  @Override
  public final void itemStateChanged(ItemEvent e)
  {
    // Turn off recording
    if (ctx.getProxyManager().getRecordingSession() != null)
    {
      ctx.getProxyManager().setRecordingSession((Session2) null);
      cmi.setState(false);
    } else {
      // Find the current frame if any
      DesktopFrame frame = this.frame.getSelectedFrame();
      // A selected SessionFrame receives the recording directly.
      if ((frame != null) && (frame instanceof SessionFrame))
      {
        SessionFrame sf = (SessionFrame) frame;
        ctx.getProxyManager().setRecordingSession(sf.getSession());
        cmi.setState(true);
      } else {
        // If the current window isn't a session, then we'll create one and start recording there.
        this.frame.newSessionAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
        // Set to true without checking that the new-session action left a recording session set.
        cmi.setState(true);
      }
    }
  }

}
