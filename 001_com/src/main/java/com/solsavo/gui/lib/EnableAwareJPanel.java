/*
 * Panel that, from each constructor, registers a PanelEnableListener for changes to its own
 * enabled property, so every instance carries one such listener however it was built.
 */
package com.solsavo.gui.lib;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EnableAwareJPanel extends JPanel {

  public EnableAwareJPanel() {
    registerEnabledListener();
  }

  public EnableAwareJPanel(boolean isDoubleBuffered) {
    super(isDoubleBuffered);
    registerEnabledListener();
  }

  public EnableAwareJPanel(LayoutManager layout, boolean isDoubleBuffered) {
    super(layout, isDoubleBuffered);
    registerEnabledListener();
  }

  public EnableAwareJPanel(LayoutManager layout) {
    super(layout);
    registerEnabledListener();
  }

  /**
   * The listener is registered on this panel itself, not on a child or parent.
   */
  private void registerEnabledListener() {
    addPropertyChangeListener("enabled", new PanelEnableListener(this));
  }

}
