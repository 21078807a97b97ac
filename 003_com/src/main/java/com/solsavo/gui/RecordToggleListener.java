package com.solsavo.gui;

import com.solsavo.ProxyManager;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class RecordToggleListener
  implements ItemListener
{
  /**
   * Defines a {@link CharlesFrame}.
   */
  private CharlesFrame frame;
  /**
   * Defines a ProxyManager.
   */
  private ProxyManager proxyManager;

  /**
   * Creates a new listener with specified ToolbarHost, CharlesFrame, and ProxyManager.
   * @param th ToolbarHost
   * @param frame The CharlesFrame
   * @param proxyManager The ProxyManager
   */
   RecordToggleListener(ToolbarHost th, CharlesFrame frame, ProxyManager proxyManager)
  {
    this.frame = frame;
    this.proxyManager = proxyManager;

    Objects.requireNonNull(th);
  }

  /**
   * {@inheritDoc}
   * Starts or stops recording when the state changes.
   */
  @Override
  public final void itemStateChanged(ItemEvent e)
  {
    // Selecting records into the selected inner frame only when it is a SessionFrame. Otherwise no
    // recording session is set.
    if (e.getStateChange() == ItemEvent.SELECTED)
    {
      DesktopFrame frame = this.frame.getSelectedFrame();
      if ((frame != null) && (frame instanceof SessionFrame))
      {
        SessionFrame sf = (SessionFrame) frame;
        proxyManager.setRecordingSession(sf.getSession());
      }
    } else {
      // The session is cleared only if one is set, so a deselect caused by recording already
      // having stopped elsewhere does not clear it a second time.
      if (proxyManager.getRecordingSession() != null)
      {
        proxyManager.setRecordingSession((Session2) null);
      }
    }
  }

}
