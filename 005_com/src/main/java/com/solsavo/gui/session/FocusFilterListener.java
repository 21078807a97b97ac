/*
 * Reacts to the sequence focus checkbox being toggled either way. It reapplies the navigator
 * filter and then stores the checkbox state in the settings.
 */
package com.solsavo.gui.session;

import com.solsavo.config.Settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FocusFilterListener implements ItemListener {

  private Settings settings;
  private AbstractSessionFrame frame;

  FocusFilterListener(AbstractSessionFrame frame, Settings settings) {
    this.frame = frame;
    this.settings = settings;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    // The filter is refreshed before the setting is written, so the view updates even if
    // persisting the setting fails.
    frame.refreshFilter();
    settings.setFocusFilter(frame.sequenceFocusFilter.isSelected());
  }

}
