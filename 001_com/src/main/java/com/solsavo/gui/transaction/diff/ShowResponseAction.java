/*
 * Action, labelled with the given command string, that selects the tab holding the response panel
 * the frame's sync helper currently reports as shown.
 */
package com.solsavo.gui.transaction.diff;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowResponseAction extends AbstractAction {

  final TransactionDiffViewFrame frame;

  ShowResponseAction(TransactionDiffViewFrame frame, String actionCommand) {
    super(actionCommand);
    this.frame = frame;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    frame.tabbedPane.setSelectedComponent(frame.syncHelper.getShownResponsePanel().getComponent());
  }
}
