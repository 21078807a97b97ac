/*
 * Split pane that starts its divider at the integer setting under configKey, or at
 * defaultLocation, and registers a saver for later divider moves.
 */
package com.solsavo.gui.lib;

import com.solsavo.CharlesContext;

import javax.swing.JSplitPane;

public class MemoryJSplitPane extends JSplitPane {

  public MemoryJSplitPane(int orientation, final String configKey, int defaultLocation) {
    super(orientation);
    this.setDividerLocation(
      CharlesContext.getInstance().getConfiguration().getProxyTools().getIntSetting(configKey, defaultLocation)
    );

    this.addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, new DividerLocationSaver(this, configKey));
  }

}
