/*
 * Builds a label whose enabled state starts from the controlling component's state, and registers
 * a LabelEnabledListener for that component's enabled changes; the controlling component must not
 * be null.
 */
package com.solsavo.gui.lib;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class EnableAwareJLabel extends JLabel {

  public EnableAwareJLabel(String text, JComponent controllingComponent) {
    this(text, null, controllingComponent);
  }

  public EnableAwareJLabel(String text, String tooltip, JComponent controllingComponent) {
    super(text);
    setToolTipText(tooltip);

    controllingComponent.addPropertyChangeListener(
            "enabled", new LabelEnabledListener(this));

    setEnabled(controllingComponent.isEnabled());
  }

}
