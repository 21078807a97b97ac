/*
 * Request-side breakpoint view: builds a RequestViewPanel from the factory's header and body
 * editors and adds it as an "Edit" tab.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.transaction.RequestViewPanel;
import com.solsavo.gui.transaction.TransactionViewerFactory;
import com.solsavo.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class RequestBreakpointPanel extends BreakpointPanel {

   RequestBreakpointPanel() {
      List editors = TransactionViewerFactory.createHeaderEditors(true);
      this.requestPanel = new RequestViewPanel(editors, TransactionViewerFactory.createBodyEditors(),
         (TransactionViewer)editors.get(0));
      this.tabbedPane.add(this.requestPanel.getComponent(), "Edit " + this.requestPanel.getTitle());
   }
}
