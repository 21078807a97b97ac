/*
 * Builds a single tab that edits the request with the request and response editors, starting on
 * the first request editor, and prefixes its title with "Edit ".
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.transaction.RequestTransactionPanel;
import com.solsavo.gui.transaction.TransactionViewers;
import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class BreakpointsResponsePanel extends BreakpointViewPanel {

  BreakpointsResponsePanel() {
    List requestViewers = TransactionViewers.requestEditors(true);
    requestPane = new RequestTransactionPanel(requestViewers, TransactionViewers.responseEditors(), (TransactionViewer) requestViewers.get(0));

    tabbedPane.add(requestPane.getComponent(), "Edit " + requestPane.getTitle());
  }

}
