/*
 * Switches the owning frame's tabbed pane to the chart view's tab when the action fires. A null
 * frame is rejected by requireNonNull as soon as the action is built.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class AbstractTabbedModelViewFrame$4 extends AbstractAction {
  final AbstractTabbedModelViewFrame frame;

  AbstractTabbedModelViewFrame$4(AbstractTabbedModelViewFrame this$0, String name) {
    super(name);
    Objects.requireNonNull(this$0);
    frame = this$0;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    frame.tabbedPane.setSelectedComponent(frame.chartView.getComponent());
  }
}
