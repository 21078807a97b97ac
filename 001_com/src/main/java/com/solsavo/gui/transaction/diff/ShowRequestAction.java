/*
 * Action, labelled with the given command string, that selects the tab holding the request panel
 * the frame's sync helper currently reports as shown.
 */
package com.solsavo.gui.transaction.diff;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowRequestAction extends AbstractAction {

  final TransactionDiffViewFrame frame;

  ShowRequestAction(TransactionDiffViewFrame frame, String actionCommand) {
    super(actionCommand);
    this.frame = frame;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    frame.tabbedPane.setSelectedComponent(frame.syncHelper.getShownRequestPanel().getComponent());
  }
}
